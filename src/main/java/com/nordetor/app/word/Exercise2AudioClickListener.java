package com.nordetor.app.word;

import android.view.View;

import java.io.IOException;

/**
 * Plays the question audio of the picture exercise (the path is the tag of audioView); tapping the
 * question text plays it too. The player's listeners (TaggedPreparedListener 11,
 * MediaCompletionHandler 15) switch the icon.
 */
public final class Exercise2AudioClickListener implements View.OnClickListener {
    public final WordExercise2 exercise;

    public Exercise2AudioClickListener(WordExercise2 exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        if (exercise.audioPlayer == null || exercise.audioView == null) {
            return;
        }
        String path = (String) exercise.audioView.getTag();
        if (path == null) {
            return;
        }
        if (exercise.audioPlayer.isPlaying()) {
            exercise.audioPlayer.stop();
        }
        exercise.audioPlayer.reset();
        try {
            exercise.audioPlayer.setDataSource(path);
            exercise.audioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        exercise.audioPlayer.start();
    }
}
