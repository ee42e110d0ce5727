/*
 * Opens a popup menu listing the title of every exercise in the owner's unit, in list order. Item
 * selection goes to ExerMenuItemClickListener with mode 5. Nothing happens when the unit has no
 * exercise list.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;

public final class ExerciseListMenuClickListener2 implements View.OnClickListener {
    public final exerType15 owner;

    public ExerciseListMenuClickListener2(exerType15 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        UnitInfo unit = owner.unitInfo;
        if (unit.m_exerlist == null) {
            return;
        }
        owner.activity.beforeBackNavigation();
        PopupMenu popupMenu = new PopupMenu(owner.activity,view);
        Menu menu = popupMenu.getMenu();
        for(int ii=0;ii < unit.m_exerlist.size(); ii++) {
            ExerciseItem exerItem = unit.m_exerlist.get(ii);
            // Ids start at 1 while the order starts at 0, so the third exercise gets id 3 and
            // order 2.
            menu.add(0, ii + 1, ii, exerItem.title);
        }
        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this,5));
        popupMenu.show();
    }
}
