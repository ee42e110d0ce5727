/*
 * Serves one of DtTextOnline's seek bars, with the mode fixed at construction. It maps the
 * progress to a value, writes it into DtTextOnline's field, updates the label and saves it at once
 * with apply(). Interval and repeat act only when the mapped value differs from the stored one, so
 * callbacks at the same step neither click nor rewrite the preferences. Speed is relabelled and
 * saved on every callback and plays no click.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * Handles the three DtTextOnline seek bars: mode 0 is interval (progress 0..10 for 2..12 s), 1 is
 * repeat count (progress 0..4 for 1..5), any other is speed (progress + 3, in tenths). Values are
 * persisted in "YSMJFiles" under the DTTextOnline* keys that DtTextOnline reads.
 */
public final class TextOnlineSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final DtTextOnline online;

    public TextOnlineSeekListener(DtTextOnline online, int mode) {
        this.mode = mode;
        this.online = online;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        switch (mode) {
            case 0: {
                // Progress 0..10 maps to 2..12 seconds; for example, progress 3 gives 5 s.
                int seconds = progress + 2;
                // An unchanged value does nothing at all, not even the click.
                if (online.intervalSeconds != seconds) {
                    online.activity.playClick();
                    online.tvInterval.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", seconds));
                    online.intervalSeconds = seconds;
                    SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putInt("DTTextOnlineInterval", online.intervalSeconds);
                    editor.apply();
                }
                break;
            }
            case 1: {
                // Progress 0..4 maps to 1..5 repeats; for example, progress 2 gives 3.
                int rc = progress + 1;
                if (online.repeatCount != rc) {
                    online.activity.playClick();
                    online.tvRepeat.setText(String.format(Locale.CHINESE, "重复次数：%d次", rc));
                    online.repeatCount = rc;
                    SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putInt("DTTextOnlineRepeat", online.repeatCount);
                    editor.apply();
                }
                break;
            }
            default: {
                // Stored in tenths. For example, progress 7 gives 10, shown as "语速：1.0 正常", and
                // progress 9 gives 12, which falls in the band under 13 (稍快).
                online.speedValue = progress + 3;
                String value0 = String.format(Locale.CHINESE, "语速：%.1f", online.speedValue / 10.0);
                // Bands by speedValue: below 6, 6–7, 8–9, exactly 10, 11–12, 13–15, and 16 or
                // more.
                if (online.speedValue < 6) value0 += " 很慢";
                else if (online.speedValue < 8) value0 += " 较慢";
                else if (online.speedValue < 10) value0 += " 稍慢";
                else if (online.speedValue == 10) value0 += " 正常";
                else if (online.speedValue < 13) value0 += " 稍快";
                else if (online.speedValue < 16) value0 += " 较快";
                else value0 += " 很快";
                online.tvSpeed.setText(value0);
                SharedPreferences.Editor editor = online.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                editor.putInt("DTTextOnlineSpeed", online.speedValue);
                editor.apply();
                break;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sb) { }

    @Override
    public final void onStopTrackingTouch(SeekBar sb) { }
}
