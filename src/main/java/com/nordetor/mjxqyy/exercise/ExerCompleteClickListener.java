/*
 * Moves the owning exerType2's activity to the id_exerfinish destination whenever the view is
 * clicked, whichever view it is.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerCompleteClickListener implements View.OnClickListener {
    public final exerType2 owner;

    public ExerCompleteClickListener(exerType2 fragment2) {
        this.owner = fragment2;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
