/*
 * Handles the previous and next buttons on the type-3 screen. Previous moves StudyingIndex back,
 * never below 0, and shows that exercise. Next hides the keyboard, runs checkAnswer, then acts on
 * the button label.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerType3NavListener implements View.OnClickListener {
    public final exerType3 owner;

    public ExerType3NavListener(exerType3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType3 ex = this.owner;
        if (v == ex.prevButton) {
            ex.activity.hideKeyboard();
            BookInfo.UnitInfo ui = ex.unitInfo;
            if (ui.StudyingIndex > 0) {
                ui.StudyingIndex -= 1;
            }
            exerType3.navigateToExercise(ex, ui.StudyingIndex);
            return;
        } else if (v == ex.nextButton) {
            ex.activity.hideKeyboard();
            exerType3.checkAnswer(ex);
            // After the check, 继续 advances the index and shows the next exercise, 结束 opens the
            // finish screen, and any other label leaves the screen as it is.
            if (ex.nextButton.getText().equals("继续")) {
                ex.unitInfo.StudyingIndex += 1;
                exerType3.navigateToExercise(ex, ex.unitInfo.StudyingIndex);
            } else if (ex.nextButton.getText().equals("结束")) {
                ex.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
