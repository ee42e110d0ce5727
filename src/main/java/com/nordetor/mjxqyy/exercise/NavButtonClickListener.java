package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

/**
 * Handles both arrows of an exerType8 exercise. The clicked view is compared by identity with the
 * owner's prevButton and nextButton; the recording is assessed on its own, so next only moves on.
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
            if (owner.nextButton.getText().equals("继续")) {
                exerType8.navigateByType(owner, ++owner.unitInfo.StudyingIndex);
            } else if (owner.nextButton.getText().equals("结束")) {
                owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
