/*
 * Handles the loop switch (mode 0) and the shuffle switch (any other mode) of the paper text
 * screen. Each change is saved to the private YSMJFiles preferences under DTTextLoop or
 * DTTextDisturb.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;


public final class TextPaperSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final DtTextPaper paper;

    public TextPaperSwitchListener(DtTextPaper paper, int mode) {
        this.mode = mode;
        this.paper = paper;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0: {
                // The change check keeps the click and the write from running when the switch
                // already matches the field.
                if (paper.loop != isChecked) {
                    paper.activity.playClick();
                    paper.loop = isChecked;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTTextLoop", paper.loop);
                    editor.apply();
                }
                break;
            }
            default: {
                if (paper.shuffle != isChecked) {
                    paper.activity.playClick();
                    // Playback pauses first, and buildPlaylist runs only after the flag is stored,
                    // so the rebuilt playlist follows the new shuffle setting.
                    DtTextPaper.pausePlayback(paper);
                    paper.shuffle = isChecked;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTTextDisturb", paper.shuffle);
                    editor.apply();
                    paper.buildPlaylist();
                }
                break;
            }
        }
    }

}
