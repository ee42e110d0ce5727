/*
 * Opens a ClickTextDialog over every touch-read area of the pager's current page, after stopping
 * the activity's audio and switching the fragment to play mode 4.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import app.ads2.StatementArgs;
import app.callbacks.CallbackRouter;

import java.util.ArrayList;

public final class PageAudioClickListener implements View.OnClickListener {
    public final trackFragment fragment;    // 当前Fragment实例化引用

    public PageAudioClickListener(trackFragment fragment) {
        this.fragment = fragment; // 当前Fragment实例化引用
    }

    // 页面点读对话框的启动点击事件
    @Override
    public void onClick(View view) {
        ArrayList<StatementArgs> pageList = MainApp.adManager.currentUnit.m_pagelist;
        com.nordetor.mjxqyy.diandu.trackFragment fragment = this.fragment;
        Object[] pages = pageList.get(fragment.pager.getCurrentItem()).areas;
        // A page with a null or empty area list opens nothing and leaves audio and play mode
        // untouched.
        if (pages == null || pages.length <= 0) {
            return;
        }
        fragment.activity.stopAudio();
        com.nordetor.mjxqyy.diandu.trackFragment.setPlayMode(fragment, 4);
        // Covers indices 0 to length - 1, with recording and per-sentence scoring off. skipAudio
        // follows the fragment's originalSound flag: when it is set, playback uses the book audio
        // even where a recording exists.
        ClickTextDialog dlgClickText =
                new ClickTextDialog(fragment.activity, pages,
                        0, pages.length - 1,
                        true, false,
                        false, fragment.originalSound,
                        fragment.showTextMode, fragment.speed,
                        new CallbackRouter(21, this));
        // 点读对话框显示
        dlgClickText.show();
    }
}
