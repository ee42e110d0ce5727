/*
 * Takes the owning exerType11's activity to the id_exerfinish destination on any click, whatever
 * view was tapped.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerFinishTapListener implements View.OnClickListener {
    public final exerType11 owner;
    public ExerFinishTapListener(exerType11 fragment2) {
        this.owner = fragment2;
    }


    @Override
    public void onClick(View view) {
        this.owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
