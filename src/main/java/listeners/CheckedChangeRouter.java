/*
 * Routes a check box's change to its owner by kind: for kind 1 the new checked state is written
 * into the owning VideoSettingsDialog's readContinue field, and every other kind ignores the
 * change.
 */
package listeners;

import android.widget.CompoundButton;

import com.nordetor.player.video.VideoSettingsDialog;

/**
 * Check-box listener, by kind: 1 is the "continue reading" box of the video settings dialog.
 */
public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public CheckedChangeRouter(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            // owner is cast only here, so it must be a VideoSettingsDialog whenever kind is 1, or
            // the tap throws ClassCastException.
            case 1:
                ((VideoSettingsDialog) owner).readContinue = isChecked;
                break;
            default:
                break;
        }
    }
}
