package com.nordetor.mjxqyy.diandu;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

import dialogs.AlertDialogHelper;

/**
 * mode picks the type of target: 0 and 1 expect TextSettingsDialog, and any other value expects
 * AlertDialogHelper. A mismatch throws ClassCastException.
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
        switch (this.mode) {
            case 0: {
                TextSettingsDialog dialog = (TextSettingsDialog) this.target;
                // English maps to 1 and Chinese to 2. Any other checked id, including -1 on clear,
                // maps to 0.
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
            default: {
                AlertDialogHelper helper = (AlertDialogHelper) this.target;
                // 0 is VISIBLE. 4 is INVISIBLE, which hides the text but keeps its layout space.
                if (checkedId == R.id.rbWX) {
                    ((TextView) helper.textView).setVisibility(0);
                } else {
                    ((TextView) helper.textView).setVisibility(4);
                }
                return;
            }
        }
    }
}
