/*
 * Shows the exercises of an exerType9 unit as a popup menu on the tapped view. A selection goes to
 * ExerMenuItemClickListener with this listener and the code 14.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerciseListMenuListener2 implements View.OnClickListener {
    public final exerType9 owner;

    public ExerciseListMenuListener2(exerType9 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType9 owner = this.owner;
        BookInfo.UnitInfo unitInfo = owner.unitInfo;
        if (unitInfo.m_exerlist == null)
            return;

         // Reached only when the unit has a list, so a missing list gives no feedback and no menu.
         owner.activity.beforeBackNavigation();

        PopupMenu popupMenu =new PopupMenu(owner.activity,view);
        Menu menu=popupMenu.getMenu();
        int listSize=unitInfo.m_exerlist.size();
        for (int i = 0;i<listSize;i++){
            ExerciseItem exerciseItem = unitInfo.m_exerlist.get(i);
        int indexText = i+1;

            // The item id is the position plus one, for example 3 for the fourth exercise, and the
            // order is the position itself.
            menu.add(Menu.NONE,indexText,i, exerciseItem.title) ;
        }
        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 14));
        popupMenu.show() ;

    }
}
