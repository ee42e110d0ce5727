/*
 * Turns radio-group choices into the numeric and boolean fields of VideoSettingsDialog; it writes
 * fields only and starts no other action.
 */
package com.nordetor.player.video;

import android.widget.RadioGroup;

import com.nordetor.mjxqyy.R;

/**
 * Writes one dialog setting from a radio group: mode 0 sets textMode, 1 sets completeMode, and
 * any other mode sets originalSound.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final VideoSettingsDialog settings;

    public RadioCheckListener(VideoSettingsDialog settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0:
                // rbEn gives 1 and rbZh gives 2; any other id, including the -1 a cleared group
                // reports, gives 0.
                if (checkedId == R.id.rbEn) {
                    settings.textMode = 1;
                } else if (checkedId == R.id.rbZh) {
                    settings.textMode = 2;
                } else {
                    settings.textMode = 0;
                }
                break;
            case 1:
                // rbRecycle gives 1 and rbPlayNext gives 2; any other id, including -1, gives 0.
                if (checkedId == R.id.rbRecycle) {
                    settings.completeMode = 1;
                } else if (checkedId == R.id.rbPlayNext) {
                    settings.completeMode = 2;
                } else {
                    settings.completeMode = 0;
                }
                break;
            default:
                // True only for rbOrigin; any other id, including -1 from a cleared group, gives
                // false.
                settings.originalSound = checkedId == R.id.rbOrigin;
                break;
        }
    }
}
