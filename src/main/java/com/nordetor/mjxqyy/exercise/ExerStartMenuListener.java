/*
 * Shows a popup menu of every unit in MainApp.adManager when the start screen's menu control is
 * clicked. Clicks are ignored while a popup window is open or the unit list is null. The chosen
 * entry is handled by ExerMenuItemClickListener with mode 1.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerStartMenuListener implements View.OnClickListener {
    public final exerStart owner;

    public ExerStartMenuListener(exerStart owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerStart ex = this.owner;
        if (ex.popupWindow != null) return;
        if (MainApp.adManager.units == null) return;
        ex.activity.hideKeyboard();
        PopupMenu pop = new PopupMenu(ex.activity, v);
        Menu m = pop.getMenu();
        int size = MainApp.adManager.units.size();
        for(int i = 0; i < size; i++) {
            BookInfo.UnitInfo ui = MainApp.adManager.units.get(i);
            // Item ids are 1-based (unit i gets id i + 1), while the display order is the list
            // index.
            MenuItem me = m.add(Menu.NONE, i + 1, i, ui.fullName);
            // Units with a userType of 0 or below are still listed, but cannot be picked.
            if (ui.userType <= 0) {
                me.setEnabled(false);
            }
        }

        pop.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 1));
        pop.show();
    }
}
