/*
 * Starts a read-aloud task from the word list page after the back-navigation hook, unless a popup
 * is showing or no units are loaded.
 */
package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;

public final class WordListClickListener implements View.OnClickListener {
    public final WordList page;
    public WordListClickListener(WordList page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        if (page.popupWindow != null || MainApp.adManager.units == null) {
            return;
        }
        page.activity.beforeBackNavigation();
        ReadAloudTask readTask = new ReadAloudTask(page.activity);
        readTask.start();
    }
}
