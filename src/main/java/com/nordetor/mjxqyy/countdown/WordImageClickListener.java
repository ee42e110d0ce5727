package com.nordetor.mjxqyy.countdown;

import android.view.View;

/** Tapping the word image turns it once around (when the word animation setting is on). */
public final class WordImageClickListener implements View.OnClickListener {
    public final AbdcMain main;

    public WordImageClickListener(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        AbdcMain.animateWordImage(main);
    }
}
