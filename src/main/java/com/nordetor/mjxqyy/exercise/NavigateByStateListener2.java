/*
 * Picks where an exerType1 page goes on click. If m_Exerstate is 0, unit _id -400 leads to the
 * book screen and every other unit to the start screen. A non-zero state always leads to the
 * finish screen.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class NavigateByStateListener2 implements View.OnClickListener {
    public final exerType1 owner;

    public NavigateByStateListener2(exerType1 uDansEcole) {
        this.owner = uDansEcole;
    }
//根据练习状态决定跳转到哪个界面
    @Override
    public void onClick(View view) {
        exerType1 uDansEcole = this.owner;
        // Runs first on every click, whichever of the three screens follows.
        uDansEcole.activity.beforeBackNavigation();
        BookInfo.UnitInfo unitInfo = uDansEcole.unitInfo;
        if (unitInfo.m_Exerstate == 0) {
            if (unitInfo._id == -400) {
                uDansEcole.activity.navController.navigate(R.id.id_exerbook);
            } else {
                uDansEcole.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            uDansEcole.activity.navController.navigate(R.id.id_exerfinish);
        }

    }
}
