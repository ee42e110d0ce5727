/*
 * Click handler for the exerType9 screen that goes straight to the finish destination, with no
 * state check and no audio stop.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerciseFinishClickListener2 implements View.OnClickListener {
    public final exerType9 owner;

    public ExerciseFinishClickListener2(exerType9 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
