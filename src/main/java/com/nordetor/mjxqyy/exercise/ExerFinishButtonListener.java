/*
 * On any click, navigates the owning exerType16's activity to the id_exerfinish destination,
 * without looking at the clicked view.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerFinishButtonListener implements View.OnClickListener {
    public final exerType16 owner;

    public ExerFinishButtonListener(exerType16 fragment4) {
        this.owner = fragment4;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
