/*
 * Opens a popup menu of the unit's exercise titles under the clicked view, stopping audio first.
 * Choosing an item is handled by an ExerMenuItemClickListener built from this listener and 7.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerListMenuClickListener2 implements View.OnClickListener {

    public final exerType2 fragment;

    public ExerListMenuClickListener2(exerType2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        // Without an exercise list the click does nothing and audio keeps playing.
        if (unitInfo.m_exerlist == null)
            return ;
        fragment.activity.stopAudio();

        PopupMenu popup = new PopupMenu(fragment.activity, view);

        // 设置Menu的Item数目与字符内容
        Menu menu = popup.getMenu();
        for (int i = 0, n = unitInfo.m_exerlist.size(); i<n; i++) {
            ExerciseItem exer = unitInfo.m_exerlist.get(i);
            // Item IDs run from 1 while order runs from 0, so an item's ID minus one is its index
            // in m_exerlist.
            menu.add(0, i+1, i, exer.title);
        }
        // 设置 PopupMenu 的点击事件
        popup.setOnMenuItemClickListener(new ExerMenuItemClickListener(this, 7));

        // 显示菜单
        popup.show();

    }
}
