/*
 * Adds the exercise's current word to the word book when tapped, sending the word id, the unit id
 * and the book id as strings.
 */
package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

/**
 * Add-to-word-book button of the picture exercise (funcid 72); the reply is matched by
 * pendingWord in WordExercise2.onRequestResult.
 */
public final class AddWordClickListener implements View.OnClickListener {
    public final WordExercise2 exercise;

    public AddWordClickListener(WordExercise2 exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        // A word id of zero or less means no word is loaded, and the tap does nothing.
        if (exercise.progress.id > 0) {
            exercise.pendingWord = new HttpPostTask(exercise.activity).addWord(String.valueOf(72), "0",
                    String.valueOf(exercise.progress.id), String.valueOf(exercise.unitInfo._id),
                    String.valueOf(MainApp.adManager.bookId));
        }
    }
}
