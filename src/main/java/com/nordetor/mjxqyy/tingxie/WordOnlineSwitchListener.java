package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import prefs.PrefsHelper;

/**
 * Handles the DtWordOnline switches: mode 0 is loop, any other mode is shuffle. Each change is
 * persisted in "YSMJFiles".
 */
public final class WordOnlineSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final DtWordOnline online;

    public WordOnlineSwitchListener(DtWordOnline online, int mode) {
        this.mode = mode;
        this.online = online;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0: {
                // Setting the switch to its current value does nothing, so playback is not stopped
                // needlessly.
                if (online.loopEnabled != isChecked) {
                    online.context.stopPlayback();
                    online.loopEnabled = isChecked;
                    SharedPreferences.Editor editor = PrefsHelper.getEditor(online.context, "YSMJFiles", Context.MODE_PRIVATE);
                    editor.putBoolean("DTWordOnlineLoop", online.loopEnabled);
                    editor.apply();
                }
                break;
            }

            default: {
                if (online.shuffleEnabled != isChecked) {
                    online.context.stopPlayback();
                    // Pause before changing order, then store the flag. populateWordList must run
                    // after shuffleEnabled is set so it uses the new order.
                    DtWordOnline.pausePlayback(online);
                    online.shuffleEnabled = isChecked;
                    SharedPreferences.Editor editor = PrefsHelper.getEditor(online.context, "YSMJFiles", Context.MODE_PRIVATE);
                    editor.putBoolean("DTWordOnlineDisturb", online.shuffleEnabled);
                    editor.apply();
                    online.populateWordList();
                }
                break;
            }
        }
    }

}
