/*
 * Handles the previous and next buttons of the exerType14 screen, told apart by identity against
 * owner.prevButton and owner.nextButton. Previous steps StudyingIndex back, never below 0, and
 * redisplays. Next first submits the current answer, then advances or finishes depending on the
 * button's text.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;

public final class ExerciseNavClickListener implements View.OnClickListener {
    public final exerType14 owner;

    public ExerciseNavClickListener(exerType14 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.prevButton) {
            owner.activity.beforeBackNavigation();
            UnitInfo unit = owner.unitInfo;
            int idx = unit.StudyingIndex;
            if (idx > 0) {
                idx--;
                unit.StudyingIndex = idx;
            }
            // At index 0 the same unit is shown again.
            exerType14.showUnit(owner,idx);
        } else if (v == owner.nextButton) {

            exerType14.submitAnswer(owner,false);

            // The text is checked after submitAnswer returns. Any text other than "继续" or "结束"
            // leads to nothing more.
            if (owner.nextButton.getText().equals("继续")) {
                int idx = owner.unitInfo.StudyingIndex;
                idx++;
                owner.unitInfo.StudyingIndex = idx;
                exerType14.showUnit(owner,idx);
            } else if (owner.nextButton.getText().equals("结束")) {
                owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
