/*
 * Click handler that moves the exerType5 screen to the exercise-finish destination through the
 * activity's navController.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerFinishNavClickListener2 implements View.OnClickListener {

    public final exerType5 fragment;

    public ExerFinishNavClickListener2(exerType5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.navController.navigate(R.id.id_exerfinish);
    }
}
