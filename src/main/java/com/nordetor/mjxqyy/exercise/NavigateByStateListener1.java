/*
 * Leaves an exerType9 page for the screen that matches the unit's state. State 0 goes to the book
 * screen for unit _id -400 and to the start screen otherwise; any other state opens the finish
 * screen.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class NavigateByStateListener1 implements View.OnClickListener {
    public final exerType9 owner;

    public NavigateByStateListener1(exerType9 owner){
        this.owner=owner;
    }
    @Override
    public void onClick(View view) {
        exerType9 owner2=this.owner;
        // Called before every navigation, whichever target is chosen.
        owner2.activity.beforeBackNavigation();
        BookInfo.UnitInfo unitInfo=owner2.unitInfo;

        if (unitInfo.m_Exerstate==0){
            if (unitInfo._id==-400){
                owner2.activity.navController.navigate(R.id.id_exerbook);
            }else {

                owner2.activity.navController.navigate(R.id.id_exerstart);//去开始界面
            }

        }else {
            owner2.activity.navController.navigate(R.id.id_exerfinish);
        }
    }
}
