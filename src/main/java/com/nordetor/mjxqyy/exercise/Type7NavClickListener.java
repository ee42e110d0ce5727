/*
 * Leaves an exerType7 exercise based on its uinfo. While m_Exerstate is 0, unit id -400 returns to
 * the book screen and any other id to the start screen. Any other state goes to the finish screen.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class Type7NavClickListener implements View.OnClickListener {
    public final exerType7 owner;

    public Type7NavClickListener(exerType7 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.beforeBackNavigation();
        if (owner.uinfo.m_Exerstate == 0) {
            if (owner.uinfo._id == -400) {
                owner.activity.navController.navigate(R.id.id_exerbook);
            } else {
                owner.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            owner.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
