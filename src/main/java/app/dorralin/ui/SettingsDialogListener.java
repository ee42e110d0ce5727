/*
 * Builds a settings dialog with two switches and OK and Cancel buttons, and handles clicks on both
 * buttons. The switches start from the constructor's flags and write each change back through
 * SettingsCheckListener into letterSoundOn and wordAnimateOn. Those flags are saved to the
 * YSMJFiles preferences only on OK, so Cancel drops the edits. The dialog and its view are created
 * here, but this class does not show the dialog itself.
 */
package app.dorralin.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.nordetor.mjxqyy.R;

/**
 * Settings dialog click listener.
 */
public final class SettingsDialogListener implements View.OnClickListener {
    public final Context context;
    public final View view;
    public final Dialog dialog;
    /**
     * Pending values edited by the switches; they reach preferences only when OK is clicked.
     */
    public boolean letterSoundOn;
    public boolean wordAnimateOn;

    /**
     * Constructor.
     *
     * @param context Context instance
     * @param letterSoundOn Letter sound on or not
     * @param wordAnimateOn Word animation on or not
     */
    public SettingsDialogListener(Context context, boolean letterSoundOn, boolean wordAnimateOn) {
        this.context = context;
        view = View.inflate(context, R.layout.dialog_abdcsettings, null);
        dialog = new Dialog(context, R.style.DialogTools);
        Button okButton = view.findViewById(R.id.btOK);
        Button cancelButton = view.findViewById(R.id.btCancel);
        Switch swLetterSound = view.findViewById(R.id.swLetterSound);
        Switch swWordAnimate = view.findViewById(R.id.swWordAnimate);

        this.letterSoundOn = letterSoundOn;
        this.wordAnimateOn = wordAnimateOn;
        // Initial states are set before the listeners are attached, so these calls don't fire
        // onCheckedChanged.
        swLetterSound.setChecked(letterSoundOn);
        swWordAnimate.setChecked(wordAnimateOn);
        swLetterSound.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));
        swWordAnimate.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other button, such as Cancel, skips saving and only dismisses the dialog below.
        if (v.getId() == R.id.btOK) {
            SharedPreferences appSharedPrefs = context.getApplicationContext()
                    .getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            prefsEditor.putBoolean("HBLetterSound", letterSoundOn);
            prefsEditor.putBoolean("HBWordAnimate", wordAnimateOn);
            // apply writes in the background, so the dialog closes without waiting for the disk.
            prefsEditor.apply();
            dialog.dismiss();
        }
        // After OK the dialog is already dismissed, so this branch acts for the other button.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
