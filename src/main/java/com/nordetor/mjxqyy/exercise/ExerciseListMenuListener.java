/*
 * Click handler that fills a PopupMenu with one entry per exercise in the exerType16 unit's list
 * and shows it anchored to the clicked view. The choice is then handled by
 * ExerMenuItemClickListener in mode 6.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

// Shows the unit's exercise list of exerType16 as a popup menu.
public final class ExerciseListMenuListener implements View.OnClickListener {
    public final exerType16 owner;

    public ExerciseListMenuListener(exerType16 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType16 host = owner;
        // With no list, the click is ignored and audio keeps playing.
        if (host.unitInfo.m_exerlist == null) {
            return;
        }
        host.activity.stopAudio();
        PopupMenu popupMenu = new PopupMenu(host.activity, view);
        Menu menu = popupMenu.getMenu();
        int index = 0;
        int n = host.unitInfo.m_exerlist.size();
        while (true) {
            if (index >= n)
                break;
            ExerciseItem exerItem = host.unitInfo.m_exerlist.get(index);
            // Item ids are 1-based, so exercise 0 gets id 1 and no entry uses id 0. The order
            // value keeps the list order.
            menu.add(0, index + 1, index, exerItem.title);
            index++;
        }
        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 6));
        popupMenu.show();
    }
}
