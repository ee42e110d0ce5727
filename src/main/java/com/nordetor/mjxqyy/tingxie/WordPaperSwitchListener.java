/*
 * Handles the loop switch (mode 0) and the shuffle switch (any other mode) of the paper word
 * screen. Each change is saved to the private YSMJFiles preferences under DTWordLoop or
 * DTWordDisturb.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;


public final class WordPaperSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final DtWordPaper paper;

    public WordPaperSwitchListener(DtWordPaper paper, int mode) {
        this.mode = mode;
        this.paper = paper;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0: {
                // The change check keeps the click and the write from running when the switch
                // already matches the field.
                if (paper.loopEnabled != isChecked) {
                    paper.activity.playClick();
                    paper.loopEnabled = isChecked;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTWordLoop", paper.loopEnabled);
                    editor.apply();
                }
                break;
            }

            default: {
                if (paper.shuffleEnabled != isChecked) {
                    paper.activity.playClick();
                    // Playback pauses first, and buildWordList runs only after the flag is stored,
                    // so the rebuilt word list follows the new shuffle setting.
                    DtWordPaper.pausePlayback(paper);
                    paper.shuffleEnabled = isChecked;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTWordDisturb", paper.shuffleEnabled);
                    editor.apply();
                    paper.buildWordList();
                }
                break;
            }
        }
    }

}
