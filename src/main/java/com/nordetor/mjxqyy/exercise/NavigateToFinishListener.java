/*
 * Opens the exercise finish screen through the activity's navController each time the bound view
 * of an exerType7 page is clicked; nothing else is done.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class NavigateToFinishListener implements View.OnClickListener {
    public final exerType7 owner;

    public NavigateToFinishListener(exerType7 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
     this.owner.activity.navController.navigate(R.id.id_exerfinish);//根据导航控制器跳到指定id的页面id_exerfinish
    }
}
