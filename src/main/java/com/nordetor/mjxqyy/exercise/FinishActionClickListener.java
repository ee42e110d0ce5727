/*
 * Handles the back and reset buttons of the exerFinish screen, telling them apart by identity
 * against the owner's button fields.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class FinishActionClickListener implements View.OnClickListener {
    public final exerFinish owner;

    public FinishActionClickListener(exerFinish owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.backButton) {
            owner.activity.beforeBackNavigation();
            // A unit id of -400 returns to the book screen; any other id returns to the exercise
            // start screen.
            if (owner.unitInfo._id == -400) {
                owner.activity.navController.navigate(R.id.id_exerbook);
            } else {
                owner.activity.navController.navigate(R.id.id_exerstart);
            }
        } else if (v == owner.resetButton) {
            owner.activity.beforeBackNavigation();
            // Reset marks every item unanswered (result and score -1, empty input) and rewinds
            // StudyingIndex to 0 before opening the first exercise; with an empty list nothing is
            // reset or opened.
            int exerciseCount = owner.unitInfo.m_exerlist.size();
            if (exerciseCount > 0) {
                for (int i = 0; i < exerciseCount; i++) {
                    ExerciseItem exerciseItem = owner.unitInfo.m_exerlist.get(i);
                    exerciseItem.result = -1;
                    exerciseItem.score = -1;
                    exerciseItem.userInput = "";
                }
                owner.unitInfo.StudyingIndex = 0;
                exerFinish.navigateToExercise(owner, 0);
            }
        }
    }
}
