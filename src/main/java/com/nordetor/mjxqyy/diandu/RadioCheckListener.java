/*
 * Copies a RadioGroup selection into a field of a TextSettingsDialog each time the checked button
 * changes.
 */
package com.nordetor.mjxqyy.diandu;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

/**
 * mode picks the setting: 0 is the text mode, 1 the voice of the TextSettingsDialog target.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public RadioCheckListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any mode other than 0 or 1 does nothing.
        switch (this.mode) {
            case 0: {
                TextSettingsDialog dialog = (TextSettingsDialog) this.target;
                // rbEn maps to 1, rbZh to 2, and any other checked id to 0, including -1 when the
                // group is cleared.
                if (checkedId == R.id.rbEn) {
                    dialog.textMode = 1;
                } else if (checkedId == R.id.rbZh) {
                    dialog.textMode = 2;
                } else {
                    dialog.textMode = 0;
                }
                return;
            }
            case 1: {
                ((TextSettingsDialog) this.target).originalVoice = checkedId == R.id.rbOrigin;
                return;
            }
        }
    }
}
