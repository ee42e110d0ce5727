/*
 * Navigates the activity of the owning exerType4 to id_exerfinish on every click, whichever view
 * was clicked.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerFinishLinkListener implements View.OnClickListener {
    public final exerType4 owner;

    public ExerFinishLinkListener(exerType4 fragment4) {
        this.owner = fragment4;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
