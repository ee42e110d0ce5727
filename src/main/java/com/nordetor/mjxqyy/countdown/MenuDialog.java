/*
 * Inflates the settings content and wires both buttons, but leaves the dialog empty. The caller
 * must set contentView as the window content and show it, as MenuClickListener does. Saving
 * happens only on OK.
 */
package com.nordetor.mjxqyy.countdown;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.nordetor.mjxqyy.R;

/**
 * Settings of the word screens (layout dialog_abdcsettings): letter sound and word animation. OK
 * writes them to the preferences YSMJFiles (AbdcLetterSound, AbdcWordAnimate); the screens read
 * them again for the next word.
 */
public final class MenuDialog implements View.OnClickListener {
    public final Dialog dialog;
    public final View contentView;
    public final Switch letterSoundCheck;
    public final Switch wordAnimateCheck;

    public MenuDialog(Context context, boolean letterSound, boolean wordAnimate) {
        this.contentView = View.inflate(context, R.layout.dialog_abdcsettings, null);
        this.dialog = new Dialog(context, R.style.DialogTools);
        this.letterSoundCheck = contentView.findViewById(R.id.swLetterSound);
        this.wordAnimateCheck = contentView.findViewById(R.id.swWordAnimate);
        // The switches start at the caller's values, so OK with no change writes the same values
        // back.
        this.letterSoundCheck.setChecked(letterSound);
        this.wordAnimateCheck.setChecked(wordAnimate);
        Button okButton = contentView.findViewById(R.id.btOK);
        Button cancelButton = contentView.findViewById(R.id.btCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btOK) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            SharedPreferences.Editor editor = v.getContext().getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
            editor.putBoolean("AbdcLetterSound", letterSoundCheck.isChecked());
            editor.putBoolean("AbdcWordAnimate", wordAnimateCheck.isChecked());
            editor.apply();
        }
        // Both buttons reach this line, so Cancel closes without saving any switch change.
        dialog.dismiss();
    }
}
