/*
 * Routes the start button by the unit's m_Exerstate. State 0 opens either the exercise book page
 * or the exercise start page, depending on the unit id. Any other state opens the finish page.
 * beforeBackNavigation runs before each navigation.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;

public final class ExerciseStartClickListener implements View.OnClickListener {

    public final exerType16 owner;

    public ExerciseStartClickListener(exerType16 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.beforeBackNavigation();
        UnitInfo unit = owner.unitInfo;
        if (unit.m_Exerstate == 0) {
            // id 为 -400 的单元进入 exerbook 页面
            if (unit._id == -400) {
                owner.activity.navController.navigate(R.id.id_exerbook);
            } else {
                owner.activity.navController.navigate(R.id.id_exerstart);
            }
        } else {
            owner.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
