/*
 * Click handler for both arrows of an exerType9 exercise, told apart by identity against the
 * fragment's prevButton and nextButton; each moves through the unit's StudyingIndex and shows that
 * exercise with exerType9.navigateToExercise.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerType9NavListener implements View.OnClickListener {

    public final exerType9 fragment;

    public ExerType9NavListener(exerType9 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v == fragment.prevButton) {
            fragment.activity.stopAudio();
            BookInfo.UnitInfo unitInfo = fragment.unitInfo;
            // Clamped at 0, so previous on the first exercise shows it again.
            if (unitInfo.StudyingIndex > 0) {
                unitInfo.StudyingIndex --;
            }
            exerType9.navigateToExercise(fragment, unitInfo.StudyingIndex);
        }
        else if (v == fragment.nextButton) {
            // checkAnswer runs before the label is read; "继续" then advances StudyingIndex by one,
            // "结束" opens the finish page, and any other label does nothing.
            exerType9.checkAnswer(fragment, false);
            if (fragment.nextButton.getText().equals("继续")) {
                exerType9.navigateToExercise(fragment, ++fragment.unitInfo.StudyingIndex);
            }
            else if (fragment.nextButton.getText().equals("结束")) {
                fragment.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
