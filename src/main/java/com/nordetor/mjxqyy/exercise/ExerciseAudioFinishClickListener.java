/*
 * Click handler that opens the exercise-finish destination through the owning exerType8 screen's
 * activity navController and changes no other state.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerciseAudioFinishClickListener implements View.OnClickListener {
    public final exerType8 owner;

    public ExerciseAudioFinishClickListener(exerType8 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.navController.navigate(R.id.id_exerfinish);
    }
}
