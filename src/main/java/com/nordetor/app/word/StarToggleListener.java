package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

/**
 * Add-to / remove-from word book button of the word card (funcid 72; the unit id is -100 when
 * the card is shown from the word book, which removes the word). The reply is matched by
 * requestTag in WordMain.onRequestResult.
 */
public final class StarToggleListener implements View.OnClickListener {
    public final WordMain main;

    public StarToggleListener(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.currentWord.id > 0) {
            main.requestTag = new HttpPostTask(main.activity).addWord(String.valueOf(72), "0",
                    String.valueOf(main.currentWord.id), String.valueOf(main.unitInfo._id),
                    String.valueOf(MainApp.adManager.bookId));
        }
    }
}
