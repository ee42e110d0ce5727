package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

/**
 * Handles both arrows of an exerType8 exercise. The clicked view is compared by identity with the
 * owner's prevButton and nextButton; next records and submits the spoken item's stars, as the
 * other types' next buttons do.
 */
public final class NavButtonClickListener implements View.OnClickListener {
    public final exerType8 owner;

    public NavButtonClickListener(exerType8 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (view == owner.prevButton) {
            owner.activity.stopAudio();
            // Clamped at the first exercise, so previous there shows exercise 0 again.
            if (owner.unitInfo.StudyingIndex > 0) {
                owner.unitInfo.StudyingIndex -= 1;
            }
            exerType8.navigateByType(owner, owner.unitInfo.StudyingIndex);
        } else if (view == owner.nextButton) {
            owner.activity.stopAudio();
            ExerciseItem item = owner.currentExer;
            // Only the first answer is recorded and submitted, and only once the item was spoken
            // and scored (shieldCount holds its stars, scaledScore ten times its score).
            if (item.score < 0 && item.shieldCount >= 0) {
                item.score = item.shieldCount;
                item.userInput = String.valueOf(item.scaledScore / 10);
                if (owner.unitInfo._id > 0) {
                    owner.unitInfo.dataupdated = true;
                    new HttpPostTask(owner.activity).submitExercise(String.valueOf(130), String.valueOf(item.index),
                            String.valueOf(item.id), String.valueOf(item.score), item.userInput, item.userInput);
                }
                item.answered = true;
            }
            if (owner.nextButton.getText().equals("继续")) {
                exerType8.navigateByType(owner, ++owner.unitInfo.StudyingIndex);
            } else if (owner.nextButton.getText().equals("结束")) {
                owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
