/*
 * Opens a popup menu of an exerType8 unit's exercises over the clicked view. Picking an entry is
 * handled by ExerMenuItemClickListener, built with this listener and the code 13.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerciseListMenuListener4 implements View.OnClickListener {
    public final exerType8 owner;

    public ExerciseListMenuListener4(exerType8 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType8 owner = this.owner;
        BookInfo.UnitInfo unitInfo=owner.unitInfo;
        if (unitInfo.m_exerlist==null)
            return;
        // Only runs for a non-null list; an empty list yields a menu with no entries.
        owner.activity.beforeBackNavigation();
        PopupMenu popupmenu=new PopupMenu(owner.activity,view);
        Menu menu = popupmenu.getMenu();
        int listSize = unitInfo.m_exerlist.size();
        for (int i=0;i<listSize;i++){
            ExerciseItem exerciseItem = unitInfo.m_exerlist.get(i);
            int indexText=i+1;
            // Entry ids start at 1, so the entry for position i carries id i + 1, and its order is
            // i.
            menu.add(Menu.NONE,indexText, i, exerciseItem.title) ;

        }
        popupmenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 13));
        popupmenu.show() ;

    }
}
