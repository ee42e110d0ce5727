/*
 * Sends the owning exerType1's activity to the id_exerfinish destination on every click, whichever
 * view was clicked.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class AudioClickListener implements View.OnClickListener {
    public final exerType1 owner;

    public AudioClickListener(exerType1 fragment1) {
        this.owner = fragment1;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
