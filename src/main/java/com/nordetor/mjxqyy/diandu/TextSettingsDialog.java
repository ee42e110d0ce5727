/*
 * Builds and runs the point-reading settings dialog for reading speed, text display mode and
 * original versus recorded voice. The constructor inflates the layout, hides the checkbox and
 * read-time rows and shows the passed values. It wires the seek bar and both radio groups to
 * listeners that are handed this object. onClick handles both buttons: OK saves the three values
 * to the YSMJFiles preferences and reports them through the callback, and the other path reports a
 * cancel.
 */
package com.nordetor.mjxqyy.diandu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nordetor.mjxqyy.R;
import com.nordetor.app.word.SettingsSeekBarListener;

import app.callbacks.CallbackRouter;

import java.util.Locale;

public final class TextSettingsDialog implements View.OnClickListener {
    public final Context context;
    public final CallbackRouter callback;
    public final Dialog dialog;
    public final View contentView;
    /**
     * speed is displayed divided by 10, so 10 shows as 1.0 and 12 as 1.2.
     */
    public int speed;
    /**
     * textMode 1 selects rbEn, 2 selects rbZh, and any other value selects rbENZH.
     */
    public int textMode;
    public boolean originalVoice;

    public TextSettingsDialog(@NonNull Context context, @NonNull CallbackRouter callback, int speed, int mode, boolean original) {
        this.context = context;
        this.callback = callback;
        this.contentView = View.inflate(context, R.layout.dialog_textsettings, null);
        dialog = new Dialog(context, R.style.DialogTools);

        Button okButton = contentView.findViewById(R.id.btOK);
        Button cancelButton = contentView.findViewById(R.id.btCancel);
        SeekBar speedBar = contentView.findViewById(R.id.sbSpeed);
        TextView speedText = contentView.findViewById(R.id.tvSpeed);
        RadioGroup textGroup = contentView.findViewById(R.id.rgText);
        RadioGroup voiceGroup = contentView.findViewById(R.id.rgVoice);
        LinearLayout llCheck = contentView.findViewById(R.id.llCheckBox);
        llCheck.setVisibility(View.GONE);
        LinearLayout llRead = contentView.findViewById(R.id.llReadTime);
        llRead.setVisibility(View.GONE);

        this.speed = speed;
        this.textMode = mode;
        this.originalVoice = original;
        // The seek bar is offset by 3, so speed 3 is progress 0 and speed 12 is progress 9.
        speedBar.setProgress(this.speed - 3);
        String text = String.format(Locale.CHINESE, "语速：%.1f", this.speed / 10.);
        // The label buckets are below 6, 6 to 7, 8 to 9, exactly 10, 11 to 12, 13 to 15, and 16 or
        // more. For example, speed 12 gives "语速：1.2 稍快".
        if (this.speed < 6) text = text + " 很慢";
        else if (this.speed < 8) text = text + " 较慢";
        else if (this.speed < 10) text = text + " 稍慢";
        else if (this.speed == 10) text = text + " 正常";
        else if (this.speed < 13) text = text + " 稍快";
        else if (this.speed < 16) text = text + " 较快";
        else text = text + " 很快";
        speedText.setText(text);
        if (textMode == 1) textGroup.check(R.id.rbEn);
        else if (textMode == 2) textGroup.check(R.id.rbZh);
        else textGroup.check(R.id.rbENZH);
        // originalVoice true checks rbOrigin, and false checks rbRecord.
        if (originalVoice) voiceGroup.check(R.id.rbOrigin);
        else voiceGroup.check(R.id.rbRecord);

        speedBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, speedText, 2));
        textGroup.setOnCheckedChangeListener(new RadioCheckListener(0, this));
        voiceGroup.setOnCheckedChangeListener(new RadioCheckListener(1, this));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK saves DDSpeed, DDShowTextMode and DDOriginalSound with apply, which writes in the
        // background. It then reports mode 1 with the chosen values.
        if (id == R.id.btOK) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("DDSpeed", speed);
            edit.putInt("DDShowTextMode", textMode);
            edit.putBoolean("DDOriginalSound", originalVoice);
            edit.apply();
            callback.applyVoiceSettings(1, speed, textMode, originalVoice);
            dialog.dismiss();
        }
        // Any click that reaches here while the dialog is still showing, such as Cancel, reports
        // mode 0 with zeroed values and closes the dialog.
        if (dialog != null && dialog.isShowing()) {
            callback.applyVoiceSettings(0, 0, 0, false);
            dialog.dismiss();
        }
    }

}
