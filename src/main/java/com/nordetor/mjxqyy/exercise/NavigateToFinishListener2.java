/*
 * Sends an exerType15 page straight to the finish screen via the activity's navController on each
 * click, without calling beforeBackNavigation first.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class NavigateToFinishListener2 implements View.OnClickListener {
    public final exerType15 owner;

    public NavigateToFinishListener2(exerType15 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
          exerType15 owner2 =this.owner;
          owner2.activity.navController.navigate(R.id.id_exerfinish);
    }
}
