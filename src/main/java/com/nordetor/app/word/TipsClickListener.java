package com.nordetor.app.word;

import android.view.View;

/**
 * Hint of the picture exercise: shows the text after "^" of the question for 3 s (countdownTimer,
 * TaskCountDownTimer kind 15, puts the prompt back); a hint counts as one wrong attempt.
 */
public final class TipsClickListener implements View.OnClickListener {
    public final WordExercise2 exercise;

    public TipsClickListener(WordExercise2 exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        if (exercise.tipsView.getText().toString().equals("点击提示")) {
            exercise.wordIndex++;
            exercise.score++;
            String question = exercise.currentItem.question;
            if (question == null) {
                question = "";
            }
            exercise.tipsView.setText(question.substring(question.indexOf("^") + 1));
            exercise.countdownTimer.cancel();
            exercise.countdownTimer.start();
        }
    }
}
