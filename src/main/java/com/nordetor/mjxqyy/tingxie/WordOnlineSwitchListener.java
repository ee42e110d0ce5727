/*
 * Handles a switch on the online word screen: mode 0 toggles loop playback and any other mode
 * toggles shuffle. Each change updates the DtWordOnline field, plays a click and saves the value
 * in the private YSMJFiles preferences. A shuffle change also pauses playback and repopulates the
 * word list.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;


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
                // Comparing against the field skips the sound and the write when code sets the
                // switch to the value already held.
                if (online.loopEnabled != isChecked) {
                    online.activity.playClick();
                    online.loopEnabled = isChecked;
                    SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTWordOnlineLoop", online.loopEnabled);
                    editor.apply();
                }
                break;
            }

            default: {
                if (online.shuffleEnabled != isChecked) {
                    online.activity.playClick();
                    // Playback is paused before the flag changes, and populateWordList runs after
                    // it, so the list is filled under the new shuffle setting.
                    DtWordOnline.pausePlayback(online);
                    online.shuffleEnabled = isChecked;
                    SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTWordOnlineDisturb", online.shuffleEnabled);
                    editor.apply();
                    online.populateWordList();
                }
                break;
            }
        }
    }

}
