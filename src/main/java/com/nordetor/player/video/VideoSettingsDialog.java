/*
 * Shows a modal dialog for the video text, sound, continue-reading and on-complete settings,
 * seeded from the values passed to the constructor. RadioCheckListener and CheckedChangeRouter
 * receive this object while the dialog is open, and OK reads the four fields. OK saves the fields
 * to the YSMJFiles preferences and passes them to the HomeImageCallback with flag 1; the other
 * button passes flag 0 with zeroed values.
 */
package com.nordetor.player.video;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;

import listeners.CheckedChangeRouter;

public final class VideoSettingsDialog implements View.OnClickListener {
    public final Context context;
    public final HomeImageCallback listener;
    public final View dialogView;
    public final Dialog dialog;
    /**
     * Text mode 1 checks rbEn, 2 checks rbZh, and any other value, such as 0, checks rbENZH.
     */
    public int textMode;
    /**
     * Complete mode 1 checks rbRecycle, 2 checks rbPlayNext, and any other value checks rbStop.
     */
    public int completeMode;
    public boolean originalSound;
    public boolean readContinue;

    public VideoSettingsDialog(Context context, HomeImageCallback listener,
                               int textMode, boolean originalSound, boolean readContinue, int completeMode) {
        this.context = context;
        this.listener = listener;
        // The layout is inflated once here and shown later by show(), so every listener wired
        // below acts on this same view tree.
        dialogView = View.inflate(context, R.layout.dialog_videosettings, null);
        dialog = new Dialog(context, R.style.DialogTools);
        Button okButton = dialogView.findViewById(R.id.btOK);
        Button cancelButton = dialogView.findViewById(R.id.btCancel);
        RadioGroup textGroup = dialogView.findViewById(R.id.rgText);
        RadioGroup voiceGroup = dialogView.findViewById(R.id.rgVoice);
        RadioGroup completeGroup = dialogView.findViewById(R.id.rgOnComplete);
        CheckBox continueCheckBox = dialogView.findViewById(R.id.cbContinue);

        this.textMode = textMode;
        this.completeMode = completeMode;
        this.originalSound = originalSound;
        this.readContinue = readContinue;
        if (textMode == 1) {
            textGroup.check(R.id.rbEn);
        } else if (textMode == 2) {
            textGroup.check(R.id.rbZh);
        } else {
            textGroup.check(R.id.rbENZH);
        }
        if (this.completeMode == 1) {
            completeGroup.check(R.id.rbRecycle);
        } else if (this.completeMode == 2) {
            completeGroup.check(R.id.rbPlayNext);
        } else {
            completeGroup.check(R.id.rbStop);
        }
        if (this.originalSound) {
            voiceGroup.check(R.id.rbOrigin);
        } else {
            voiceGroup.check(R.id.rbRecord);
        }
        continueCheckBox.setChecked(this.readContinue);

        // The second argument tells RadioCheckListener which group fired: 0 for text, 1 for
        // on-complete, 2 for voice.
        textGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        completeGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        voiceGroup.setOnCheckedChangeListener(new RadioCheckListener(this, 2));
        continueCheckBox.setOnCheckedChangeListener(new CheckedChangeRouter(1, this));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public final void show() {
        // With no window nothing is shown, and the dialog stays hidden.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView(dialogView);
            // Width is 88% of MainApp.screenWidth (for example, 1000 gives 880). Height -2 is
            // WRAP_CONTENT.
            dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), -2);
            // Back and outside touches cannot close it, so the OK or cancel button is the only way
            // out.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Dialog dialog = this.dialog;
        // Preferences are written before the listener is called, so a later read of YSMJFiles
        // already sees the new choices.
        if (id == R.id.btOK) {
            SharedPreferences.Editor editor = context.getApplicationContext()
                    .getSharedPreferences("YSMJFiles", 0).edit();
            editor.putInt("VideoShowTextMode", textMode);
            editor.putInt("OnCompleteMode", completeMode);
            editor.putBoolean("VideoOriginalSound", originalSound);
            editor.putBoolean("VideoReadTextContinue", readContinue);
            editor.apply();
            int textMode = this.textMode;
            boolean originalSound = this.originalSound;
            boolean readContinue = this.readContinue;
            int completeMode = this.completeMode;
            // The listener gets the field values directly, not a reread of the preferences; flag 1
            // means apply them.
            listener.applyTextSettings(1, textMode, originalSound, readContinue, completeMode);
            dialog.dismiss();
        }
        // Any other button (cancel) reports no change
        if (dialog != null && dialog.isShowing()) {
            listener.applyTextSettings(0, 0, false, false, 0);
            dialog.dismiss();
        }
    }
}
