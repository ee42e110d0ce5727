/*
 * Each seek-bar change is saved to both MainApp.settings and the "YSMJFiles" preferences, and its
 * label is updated. Mode 0 stores progress directly as the reading interval in seconds. Any other
 * mode stores progress + 1 as the repeat count, so the lowest position still means one repeat.
 * Touch start and stop do nothing in any mode.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.settings.SoundSetting;

import java.util.Locale;

/**
 * SoundSetting 中滑块的处理，按 mode 区分：0 读音间隔，其余为重复次数
 */
public final class SoundSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Page whose activity provides the context for opening the preferences file.
     */
    public final SoundSetting setting;
    /**
     * Label rewritten on every progress change.
     */
    public final TextView valueView;
    /**
     * 0 selects the interval bar; any other value selects the repeat bar.
     */
    public final int mode;

    public SoundSeekBarListener(SoundSetting setting, TextView valueView, int mode) {
        this.mode = mode;
        this.setting = setting;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        switch (mode) {
            case 0: {
                // 更新文本显示
                valueView.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", progress));
                // 更新值和Sharedpreferences
                MainApp.settings.autoNextInterval = progress;
                Context context = setting.activity;
                // Same private file that SoundToggleListener writes. apply() updates memory at
                // once and writes to disk in the background.
                SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("AutoNextInterval", progress);
                editor.apply();
                break;
            }
            default: {
                // 更新文本显示
                valueView.setText(String.format(Locale.CHINESE, "重复次数：%d次", progress + 1));
                // 更新值和Sharedpreferences
                MainApp.settings.autoNextRepeat = progress + 1;
                Context context = setting.activity;
                SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("AutoNextRepeat", progress + 1);
                editor.apply();
                break;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // No mode has a case, so a touch start has no effect.
        switch (mode) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Likewise a touch release has no effect; the value was already saved during
        // onProgressChanged.
        switch (mode) {
        }
    }

    private void onBarTouchHold(SeekBar seekBar) {

    }

    private void onBarTouchRelease(SeekBar seekBar) {

    }

    private void onBarDragStart(SeekBar seekBar) {

    }

    private void onBarDragEnd(SeekBar seekBar) {

    }
}
