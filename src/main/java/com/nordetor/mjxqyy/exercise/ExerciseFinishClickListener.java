/*
 * Click handler that opens the exercise-finish destination through the owning exerType6 screen's
 * activity navController and changes no other state.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerciseFinishClickListener implements View.OnClickListener {

    public final exerType6 owner;

    public ExerciseFinishClickListener(exerType6 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
