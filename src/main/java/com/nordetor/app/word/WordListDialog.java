/*
 * Gives the user two sliders and writes their values out only when the positive button is tapped.
 * show() copies the current settings into interval and repeatCount, then builds the layout and
 * attaches a SettingsSeekBarListener to each bar. Those listeners change the fields while the user
 * drags. onClick then copies the fields into MainApp.settings and the preferences. Cancelling
 * discards the drag results, and the next show() starts from the saved settings again.
 */
package com.nordetor.app.word;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;

/**
 * Settings of the recite-mode auto-play: the pause between plays (0-10 s) and how often each
 * word is played (1-5), kept in MainApp.settings and the "YSMJFiles" preferences
 * (AutoNextInterval, AutoNextRepeat). SettingsSeekBarListener modes 0 and 1 fill interval and
 * repeatCount.
 */
public final class WordListDialog implements View.OnClickListener {
    public final Context context;
    public int interval;
    public int repeatCount;
    public AlertDialog dialog;

    public WordListDialog(Context context) {
        this.context = context;
        this.interval = MainApp.settings.autoNextInterval;
        this.repeatCount = MainApp.settings.autoNextRepeat;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This converts 16 dp to pixels. At a density of 2.0 the padding on every side is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView intervalText = new TextView(context);
        SeekBar intervalBar = new SeekBar(context);
        intervalBar.setMax(10);
        TextView repeatText = new TextView(context);
        SeekBar repeatBar = new SeekBar(context);
        // The range 0 to 4 maps to repeat counts 1 to 5, which is why progress is set to
        // repeatCount − 1. For example, a saved count of 3 sets progress to 2.
        repeatBar.setMax(4);
        layout.addView(intervalText);
        layout.addView(intervalBar);
        layout.addView(repeatText);
        layout.addView(repeatBar);
        SettingsSeekBarListener intervalListener = new SettingsSeekBarListener(this, intervalText, 0);
        SettingsSeekBarListener repeatListener = new SettingsSeekBarListener(this, repeatText, 1);
        intervalBar.setOnSeekBarChangeListener(intervalListener);
        repeatBar.setOnSeekBarChangeListener(repeatListener);
        // The values are copied before setProgress, because setProgress can call the listeners,
        // and they may rewrite the fields before the labels are filled.
        int savedInterval = interval;
        int savedRepeat = repeatCount;
        intervalBar.setProgress(savedInterval);
        // Math.max keeps a saved count of 0 or less from giving a negative progress. Such a count
        // shows as progress 0.
        repeatBar.setProgress(Math.max(0, savedRepeat - 1));
        // setProgress does not report an unchanged value, so the labels are filled here too.
        intervalListener.onProgressChanged(intervalBar, savedInterval, false);
        repeatListener.onProgressChanged(repeatBar, Math.max(0, savedRepeat - 1), false);
        // With null listeners, both buttons only close the dialog. The positive one is overridden
        // once the dialog is shown.
        dialog = new AlertDialog.Builder(context).setTitle("自动播放设置").setView(layout)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.show();
        // getButton can only return the button after show(). This listener replaces the default
        // one that would close the dialog, so closing now happens in onClick.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Settings are saved only here, so dragging and then cancelling changes nothing.
        MainApp.settings.autoNextInterval = interval;
        MainApp.settings.autoNextRepeat = repeatCount;
        SharedPreferences.Editor editor = context.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
        editor.putInt("AutoNextInterval", interval);
        editor.putInt("AutoNextRepeat", repeatCount);
        // apply() saves in the background. The in-memory settings above are already updated for
        // immediate use.
        editor.apply();
        dialog.dismiss();
    }
}
