package com.nordetor.app.home;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

/**
 * "Add word" on the dictionary page: puts the shown word into the word book (funcid 72). Only a
 * word of the server's own dictionary has a word id; the reply comes back to the page, which does
 * not check its nonce.
 */
public final class CompletionHandler implements View.OnClickListener {
    public final Dictionary dictionary;

    public CompletionHandler(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onClick(View v) {
        if (MainApp.adManager.homeSection == null || MainApp.adManager.homeSection.wordId <= 0)
            return;
        new HttpPostTask(dictionary.activity).addWord(String.valueOf(72),
                "1", String.valueOf(MainApp.adManager.homeSection.wordId),
                "0", String.valueOf(MainApp.adManager.bookId));
    }
}
