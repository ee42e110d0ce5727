/*
 * Handles a switch on the online text screen: mode 0 toggles loop playback and any other mode
 * toggles shuffle. Each change updates the DtTextOnline field, plays a click and saves the value
 * in the private YSMJFiles preferences. A shuffle change also pauses playback and rebuilds the
 * word list.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;


public final class TextOnlineSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final DtTextOnline online;

    public TextOnlineSwitchListener(DtTextOnline online, int mode) {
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
                    editor.putBoolean("DTTextOnlineLoop", online.loopEnabled);
                    editor.apply();
                }
                break;
            }

            default: {
                if (online.shuffleEnabled != isChecked) {
                    online.activity.playClick();
                    // Playback is paused before the flag changes, and bindWordList runs after it,
                    // so the list is rebuilt under the new shuffle setting.
                    DtTextOnline.pausePlayback(online);
                    online.shuffleEnabled = isChecked;
                    SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("DTTextOnlineDisturb", online.shuffleEnabled);
                    editor.apply();
                    online.bindWordList();
                }
                break;
            }
        }
    }

}
