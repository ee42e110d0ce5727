package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import prefs.PrefsHelper;

/**
 * Handles the DtTextPaper switches: mode 0 is loop, any other mode is shuffle. Changes are
 * persisted in "YSMJFiles" and ignored when unchanged.
 */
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
                if (paper.loop != isChecked) {
                    paper.context.stopPlayback();
                    paper.loop = isChecked;
                    SharedPreferences.Editor editor = PrefsHelper.getEditor(paper.context, "YSMJFiles", Context.MODE_PRIVATE);
                    editor.putBoolean("DTTextLoop", paper.loop);
                    editor.apply();
                }
                break;
            }
            default: {
                if (paper.shuffle != isChecked) {
                    paper.context.stopPlayback();
                    // Pause, then store the flag. buildPlaylist must run after shuffle is set so
                    // the new order is used.
                    DtTextPaper.pausePlayback(paper);
                    paper.shuffle = isChecked;
                    SharedPreferences.Editor editor = PrefsHelper.getEditor(paper.context, "YSMJFiles", Context.MODE_PRIVATE);
                    editor.putBoolean("DTTextDisturb", paper.shuffle);
                    editor.apply();
                    paper.buildPlaylist();
                }
                break;
            }
        }
    }

}
