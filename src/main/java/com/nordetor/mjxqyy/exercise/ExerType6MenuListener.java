/*
 * Pops up a menu with the title of each exercise in the unit's list, and does nothing while that
 * list is null. The chosen entry goes to ExerMenuItemClickListener with mode 11.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerType6MenuListener implements View.OnClickListener {
    public final exerType6 owner;

    public ExerType6MenuListener(exerType6 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType6 ex = this.owner;
        BookInfo.UnitInfo ui = ex.unitInfo;
        if (ui.m_exerlist == null) return;
        ex.activity.hideKeyboard();
        PopupMenu pop = new PopupMenu(ex.activity, v);
        Menu m = pop.getMenu();
        int size = ui.m_exerlist.size();
        for(int i = 0; i < size; i++) {
            ExerciseItem exer = ui.m_exerlist.get(i);
            // Ids start at 1 (exercise i gets id i + 1), while the menu order equals the list
            // index.
            m.add(Menu.NONE, i + 1, i, exer.title);
        }

        pop.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 11));
        pop.show();
    }
}
