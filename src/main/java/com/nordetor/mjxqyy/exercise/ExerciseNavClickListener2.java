/*
 * Handles the exerType15 prev and next buttons by moving the unit's StudyingIndex and reloading
 * the exercise. Prev steps back but stops at 0. Next first submits the current answer and then
 * branches on the button's label.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

// Listener for the type 15 prev/next buttons.
public final class ExerciseNavClickListener2 implements View.OnClickListener {
    public final exerType15 owner;

    public ExerciseNavClickListener2(exerType15 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType15 host = owner;
        if (v == host.prevButton) {
            host.activity.stopAudio();
            if (host.unitInfo.StudyingIndex > 0) {
                host.unitInfo.StudyingIndex--;
            }
            // At index 0 the same item is loaded again.
            exerType15.loadExercise(host, host.unitInfo.StudyingIndex);
        } else if (v == host.nextButton) {
            exerType15.submitAnswer(host, false);
            // The label decides what happens: "继续" advances and loads the next item, "结束" opens
            // the finish screen, and any other label leaves the screen as it is.
            if (host.nextButton.getText().equals("继续")) {
                host.unitInfo.StudyingIndex++;
                exerType15.loadExercise(host, host.unitInfo.StudyingIndex);
            } else if (host.nextButton.getText().equals("结束")) {
                host.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
