/*
 * Click handler that sends the exerType14 screen to the exercise-finish destination through the
 * activity's navController.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class NavigateFinishClickListener implements View.OnClickListener {

    public final exerType14 fragment;

    public NavigateFinishClickListener(exerType14 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.navController.navigate(R.id.id_exerfinish);
    }
}
