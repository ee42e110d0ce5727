/*
 * Opens a popup menu anchored to the clicked view, listing each exercise of the exerType7 owner's
 * unit; a selection is handled by an ExerMenuItemClickListener built with this listener.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerciseListMenuClickListener implements View.OnClickListener {
    public final exerType7 owner;

    public ExerciseListMenuClickListener(exerType7 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // No menu appears when the unit has no exercise list.
        if (owner.uinfo.m_exerlist == null) {
            return;
        }
        owner.activity.beforeBackNavigation();
        BookInfo.UnitInfo unitInfo = owner.uinfo;
        PopupMenu popupMenu = new PopupMenu(owner.activity, v);
        
        Menu menu = popupMenu.getMenu();
        for (int i = 0, size = unitInfo.m_exerlist.size(); i < size; i++) {
            ExerciseItem exerciseItem = unitInfo.m_exerlist.get(i);
            // Ids are 1-based and order 0-based, so the third exercise gets id 3 and order 2.
            menu.add(0, i + 1, i, exerciseItem.title);
        }
        
        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 12));
        popupMenu.show();
    }
}
