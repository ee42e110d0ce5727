/*
 * Lists the owning exerType14's unit exercise titles in a popup menu anchored to the clicked view.
 * A selection goes to an ExerMenuItemClickListener built with mode 4.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

public final class ExerMenuClickListener implements View.OnClickListener {
    public final exerType14 owner;

    public ExerMenuClickListener(exerType14 fragment14) {
        this.owner = fragment14;
    }

    @Override
    public void onClick(View view) {
        // A null exercise list makes the click do nothing, before any audio is stopped.
        if (this.owner.unitInfo.m_exerlist == null) {
            return;
        }
        this.owner.activity.stopAudio();
        PopupMenu popupMenu = new PopupMenu(this.owner.activity, view);
        Menu menu = popupMenu.getMenu();

        int size = this.owner.unitInfo.m_exerlist.size();
        for (int index = 0; index < size; ++index) {
            ExerciseItem item = this.owner.unitInfo.m_exerlist.get(index);
            // Ids are the index plus one and the order is the index, so the first exercise has id
            // 1 and order 0.
            menu.add(0, index + 1, index, item.title);
        }
        popupMenu.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 4));
        popupMenu.show();
    }
}
