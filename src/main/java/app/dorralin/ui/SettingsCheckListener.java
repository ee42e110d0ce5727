/*
 * Copies a switch's checked state into one of the two flags held by a SettingsDialogListener,
 * chosen by the index given at construction.
 */
package app.dorralin.ui;

import android.widget.CompoundButton;

/**
 * Checked-change listener.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SettingsDialogListener owner;

    /**
     * Constructor.
     */
    public SettingsCheckListener(SettingsDialogListener owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Index 0 maps to letterSoundOn; any other index, such as 1, maps to wordAnimateOn.
        switch (index) {
        case 0:
            owner.letterSoundOn = isChecked;
            break;
        default:
            owner.wordAnimateOn = isChecked;
            break;
        }
    }
}
