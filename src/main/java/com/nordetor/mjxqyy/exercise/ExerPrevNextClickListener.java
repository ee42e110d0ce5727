/*
 * Handles an exerType7's previous and next buttons by comparing the clicked view with
 * owner.prevBtn and owner.nextBtn. Any other view is ignored.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerPrevNextClickListener implements View.OnClickListener {
    public final exerType7 owner;

    public ExerPrevNextClickListener(exerType7 exerFragment7) {
        this.owner = exerFragment7;
    }

    @Override
    public void onClick(View view) {
        if (view == this.owner.prevBtn) {
            this.owner.activity.stopAudio();
            // The index never drops below 0, so previous on the first exercise loads that exercise
            // again.
            if (this.owner.uinfo.StudyingIndex > 0) {
                this.owner.uinfo.StudyingIndex -= 1;
            }
            exerType7.navigateToExercise(this.owner, this.owner.uinfo.StudyingIndex);
        } else if (view == this.owner.nextBtn) {
            // The label is compared only after checkAnswer returns. "继续" moves to the next
            // exercise, "结束" opens the finish screen, and any other label does nothing.
            exerType7.checkAnswer(this.owner, false);

            if (this.owner.nextBtn.getText().equals("继续")) {
                // The pre-increment stores the new index in uinfo before it is passed on.
                exerType7.navigateToExercise(this.owner, ++this.owner.uinfo.StudyingIndex);
            } else if (this.owner.nextBtn.getText().equals("结束")) {
                this.owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
