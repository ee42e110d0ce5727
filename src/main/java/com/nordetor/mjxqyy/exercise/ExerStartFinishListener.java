/*
 * Handles the finish button on the exercise start screen, and does nothing until the owner's
 * allAnswered flag is set.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerStartFinishListener implements View.OnClickListener {
    public final exerStart owner;

    public ExerStartFinishListener(exerStart owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerStart ex = this.owner;
        if (ex.allAnswered) {
            ex.activity.hideKeyboard();
            ex.activity.navController.navigate(R.id.id_exerfinish);
            // Setting m_Exerstate to 1 makes the type nav listeners in this package send a later
            // back press to the finish screen instead of the book or start screen.
            ex.unitInfo.m_Exerstate = 1;
        }

    }
}
