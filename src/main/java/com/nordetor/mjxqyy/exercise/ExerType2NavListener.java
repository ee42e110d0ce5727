/*
 * Handles the previous and next buttons of the type-2 single-choice screen. Previous steps
 * StudyingIndex back, clamped at 0, and shows that exercise. Next scores the chosen option, stores
 * and submits the mark the first time an exercise is answered, then advances or finishes according
 * to the button label.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class ExerType2NavListener implements View.OnClickListener {
    public final exerType2 owner;

    public ExerType2NavListener(exerType2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType2 ex = this.owner;
        if (v == ex.prevButton) {
            ex.activity.hideKeyboard();
            BookInfo.UnitInfo ui = ex.unitInfo;
            if (ui.StudyingIndex > 0) {
                ui.StudyingIndex -= 1;
            }
            exerType2.navigateToExercise(ex, ui.StudyingIndex);
            return;
        } else if (v == ex.nextButton) {
            // The mark stays -1 when no option is selected.
            int mark = -1;
            if (ex.selectedIndex >= 0) {
                boolean correct = false;
                if (ex.currentItem.answer != null) {
                    String str = ex.currentItem.answer;
                    // The answer string holds the correct option index before the first ^, so an
                    // answer of "2^..." parses to 2 and matches only a selection of 2.
                    int end = str.indexOf("^");
                    str = str.substring(0, end);
                    int c = Integer.parseInt(str);
                    correct = (c == ex.selectedIndex);
                }

                // A right answer gives 60, plus 40 scaled by the share of items that are not
                // wrong. For example, a right answer with totalCount 5 and wrongCount 1 gives 60 +
                // 4*40/5 = 92 before it is converted to stars.
                double d_mark = correct ? 60 : 0;
                d_mark += (ex.totalCount - ex.wrongCount) * 40.0 / ex.totalCount;
                mark = CommonUtils.scoreToStars(d_mark);
            }
            ex.activity.hideKeyboard();
            // A negative score marks an unscored exercise, so only the first answer is stored and
            // submitted, and later visits keep that first mark.
            if (ex.currentItem.score < 0) {
                ex.currentItem.score = mark;
                ex.currentItem.userInput = String.valueOf(ex.selectedIndex);
                BookInfo.UnitInfo ui = ex.unitInfo;
                // Only units with a positive id are flagged as updated and sent with function id
                // 130.
                if (ui._id > 0) {
                    ui.dataupdated = true;
                    String exerId = String.valueOf(ex.currentItem.index);
                    String itemId = String.valueOf(ex.currentItem.id);
                    String _mark = String.valueOf(ex.currentItem.score);
                    (new HttpPostTask(ex.activity)).submitExercise(String.valueOf(130), exerId, itemId, _mark, "0", ex.currentItem.userInput);
                }
                ex.currentItem.answered = true;
            }

            // 继续 moves to the next exercise and 结束 opens the finish screen; any other label stays
            // on this screen.
            if (ex.nextButton.getText().equals("继续")) {
                ex.unitInfo.StudyingIndex += 1;
                exerType2.navigateToExercise(ex, ex.unitInfo.StudyingIndex);
            } else if (ex.nextButton.getText().equals("结束")) {
                ex.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
