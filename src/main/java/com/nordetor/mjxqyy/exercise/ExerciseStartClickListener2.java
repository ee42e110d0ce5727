/*
 * Same routing as the exerType2 entry listener, applied to exerType14: audio stops, then state 0
 * opens the start screen, or the book screen when the unit id is -400, and other states open the
 * finish screen.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

// Listener for the type 14 start action.
public final class ExerciseStartClickListener2 implements View.OnClickListener {
    public final exerType14 owner;

    public ExerciseStartClickListener2(exerType14 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType14 host = owner;
        host.activity.stopAudio();
        if (host.unitInfo.m_Exerstate == 0) {
            if (host.unitInfo._id == -400)
                host.activity.navController.navigate(R.id.id_exerbook);
            else
                host.activity.navController.navigate(R.id.id_exerstart);
        } else {
            host.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
