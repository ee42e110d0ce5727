/*
 * Drives the exerType4 prev and next buttons through the unit's StudyingIndex. On next, a selected
 * choice is scored, and the current item's result is stored once. For units with a positive id it
 * is also posted with code 130. The button label then decides whether to advance or finish.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.TextUtils;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

// Prev/next buttons of exerType4; "next" scores and submits the current item before moving on.
public final class NavigationClickListener implements View.OnClickListener {
    public final exerType4 owner;

    public NavigationClickListener(exerType4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType4 host = owner;
        ExerciseItem holder;
        if (v == host.prevButton) {
            host.activity.stopAudio();
            if (host.unitInfo.StudyingIndex > 0) {
                host.unitInfo.StudyingIndex--;
            }
            exerType4.loadExercise(host, host.unitInfo.StudyingIndex);
        } else if (v == host.nextButton) {
            // The score stays -1 when no choice was made, and that -1 can still be stored on the
            // item.
            int score = -1;
            if (host.selectedIndex >= 0) {
                holder = host.currentItem;
                double baseScore = 0;
                // Correctness compares answerIndex and selectedIndex through their string forms.
                if (!TextUtils.isEmpty(String.valueOf(holder.answerIndex))
                        && String.valueOf(holder.answerIndex).equals(String.valueOf(host.selectedIndex))) {
                    baseScore = 60;
                }
                // Up to 40 points come from the share of attempts that were not wrong and 60 from
                // a correct choice. For example, 5 total with 1 wrong and a correct choice gives
                // 32 + 60 = 92 before scoreToStars.
                score = CommonUtils.scoreToStars((host.totalCount - host.wrongCount) * 40.0 / host.totalCount
                        + baseScore);
            }
            host.activity.stopAudio();
            holder = host.currentItem;
            // Only an item with a negative score is recorded, so once it holds 0 or more, later
            // visits keep its result and post nothing. A stored -1 leaves it open.
            if (holder.score < 0) {
                holder.score = score;
                String choiceIndex = String.valueOf(host.selectedIndex);
                holder.userInput = choiceIndex;
                // Units with an id of 0 or below stay local: dataupdated is untouched and nothing
                // is posted.
                if (host.unitInfo._id > 0) {
                    host.unitInfo.dataupdated = true;
                    String itemId = String.valueOf(holder.index);
                    String exerciseType = String.valueOf(holder.id);
                    String nextIndex = String.valueOf(holder.score);
                    // Posts the item index, item id, score, a fixed "0" and the chosen index, all
                    // as text.
                    new HttpPostTask(host.activity).submitExercise(String.valueOf(130), itemId, exerciseType, nextIndex, "0", holder.userInput);
                }
                holder.answered = true;
            }
            if (host.nextButton.getText().equals("继续")) {
                host.unitInfo.StudyingIndex++;
                exerType4.loadExercise(host, host.unitInfo.StudyingIndex);
            } else if (host.nextButton.getText().equals("结束")) {
                host.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
