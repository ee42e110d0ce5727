/*
 * Stops audio and then navigates by the owning exerType4's unit state: state 0 opens a start
 * screen and any other state opens the finish screen.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerStartClickListener implements View.OnClickListener {
    public final exerType4 owner;

    public ExerStartClickListener(exerType4 fragment4) {
        this.owner = fragment4;
    }

    @Override
    public void onClick(View view) {
        this.owner.activity.stopAudio();
        if (this.owner.unitInfo.m_Exerstate == 0) {
            // Within state 0, a unit whose _id is -400 goes to id_exerbook instead of
            // id_exerstart.
            if(this.owner.unitInfo._id == -400) {
                this.owner.activity.navController.navigate(R.id.id_exerbook);
            }else
                this.owner.activity.navController.navigate(R.id.id_exerstart);
        } else {
            this.owner.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
