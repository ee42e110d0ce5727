/*
 * Click handler that lists every exercise of an exerType4 unit in a popup menu attached to the
 * clicked view. It passes itself and the code 9 to ExerMenuItemClickListener for the selection.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerciseListMenuListener3 implements View.OnClickListener {
    public final exerType4 owner;

    public ExerciseListMenuListener3(exerType4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType4 owner = this.owner;
        BookInfo.UnitInfo unitInfo = owner.unitInfo;
        if (unitInfo.m_exerlist == null)
            return;

        // A null exercise list exits above with no feedback; an empty list still opens an empty
        // menu.
        owner.activity.beforeBackNavigation();

        PopupMenu popupMenu=new PopupMenu(owner.activity,view);
        Menu menu = popupMenu.getMenu();
        int listSize=unitInfo.m_exerlist.size();//获取练习个数
        for (int i=0;i<listSize;i++){
            ExerciseItem exerciseItem=unitInfo.m_exerlist.get(i);//获取项
            int indexText=i+1;
            // The menu id is 1-based (i + 1) while the order value stays 0-based, so entries
            // appear in list order.
            menu.add(Menu.NONE,indexText, i, exerciseItem.title) ;

        }

        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 9));
        popupMenu.show();
    }
}
