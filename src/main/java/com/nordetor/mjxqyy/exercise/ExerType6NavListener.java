/*
 * Back arrow of an exerType6 page. It calls beforeBackNavigation, then returns to the start page,
 * or the 错题本 page for unit -400, while the session is unfinished.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerType6NavListener implements View.OnClickListener {
    public final exerType6 owner;

    public ExerType6NavListener(exerType6 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.beforeBackNavigation();
        // exerFinish sets m_Exerstate to 1, so once results were shown, back returns there.
        if (owner.unitInfo.m_Exerstate == 0) {
            if (owner.unitInfo._id == -400) {
                owner.activity.navController.navigate(R.id.id_exerbook);
            } else {
                owner.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            owner.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
