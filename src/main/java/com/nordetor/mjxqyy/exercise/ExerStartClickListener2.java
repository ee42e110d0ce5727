/*
 * Stops audio, then leaves the exerType5 screen according to the unit's m_Exerstate. State 0 goes
 * back to a listing page chosen by the unit id. Any other state, negative included, goes to the
 * finish page.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerStartClickListener2 implements View.OnClickListener {

    public final exerType5 fragment;

    public ExerStartClickListener2(exerType5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.stopAudio();
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if( unitInfo.m_Exerstate == 0 ) {
            // 单元编号为 -400 时返回练习书目页面
            if (unitInfo._id == -400) {
                fragment.activity.navController.navigate(R.id.id_exerbook);
            }
            else {
                fragment.activity.navController.navigate(R.id.id_exerstart);
            }
        }
        else
        {
            fragment.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
