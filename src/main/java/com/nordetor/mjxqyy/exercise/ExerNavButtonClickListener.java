/*
 * Handles the previous and next buttons of an exerType11 exercise by comparing the clicked view
 * against each. Both paths move through unitInfo.StudyingIndex, which is shared with the fragment.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerNavButtonClickListener implements View.OnClickListener {

    public final exerType11 fragment;

    public ExerNavButtonClickListener(exerType11 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.prevButton) {
            fragment.activity.stopAudio();
            BookInfo.UnitInfo unitInfo = fragment.unitInfo;
            // The index stops at 0, so pressing previous on the first exercise reloads it.
            if (unitInfo.StudyingIndex > 0) {
                unitInfo.StudyingIndex --;
            }
            exerType11.navigateToExercise(fragment, unitInfo.StudyingIndex);
        }
        else if (v == fragment.nextButton) {
            exerType11.checkAnswer(fragment, false);
            // The label is read after checkAnswer has run, and any label other than these two ends
            // the click after the check.
            if (fragment.nextButton.getText().equals("继续")) {
                exerType11.navigateToExercise(fragment, ++fragment.unitInfo.StudyingIndex);
            }
            else if (fragment.nextButton.getText().equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
