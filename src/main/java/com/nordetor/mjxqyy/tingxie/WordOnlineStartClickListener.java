/*
 * Starts or pauses word dictation on a DtWordOnline screen, treating the action button's label as
 * state. On "开始", playIndex resets to 0 and playWord begins with autoplay on, at the current
 * word's index or at 0 when no word is set. Any other label calls pausePlayback.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;

import app.ads2.BookDetail;

public final class WordOnlineStartClickListener implements View.OnClickListener {
    public final DtWordOnline owner;

    public WordOnlineStartClickListener(DtWordOnline dtWordOnline) {
        this.owner = dtWordOnline;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        DtWordOnline dtWordOnline = this.owner;
        if (dtWordOnline.actionButton.getText().toString().equals("开始")) {
            dtWordOnline.playIndex = 0;
            BookDetail wordPlayback = dtWordOnline.currentWord;
            if (wordPlayback == null) {
                DtWordOnline.playWord(dtWordOnline, 0, true);
                return;
            } else {
                DtWordOnline.playWord(dtWordOnline, wordPlayback.index, true);
                return;
            }
        }
        DtWordOnline.pausePlayback(dtWordOnline);
    }
}
