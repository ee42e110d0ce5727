/*
 * Applies a DtWordPaper playback setting from a seek bar, where kind 0 is the interval, 1 the
 * repeat count and any other kind the speed. A change updates the owner's field and label and
 * persists the value in the "YSMJFiles" preferences under a DTWord key, separate from the
 * DTWordOnline keys. Interval and repeat react only to a new derived value and play a click; speed
 * reacts silently to every callback. Drag start and stop are ignored.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;


public final class WordPaperSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    // 0: interval, 1: repeat count, otherwise: speed
    public final int kind;
    public final DtWordPaper owner;

    public WordPaperSeekBarListener(DtWordPaper dtWordPaper, int i) {
        this.kind = i;
        this.owner = dtWordPaper;
    }

    // Unused no-op handlers
    private final void onIntervalTrackingStarted(SeekBar seekBar) {
    }

    private final void onIntervalTrackingStopped(SeekBar seekBar) {
    }

    private final void onRepeatTrackingStarted(SeekBar seekBar) {
    }

    private final void onRepeatTrackingStopped(SeekBar seekBar) {
    }

    private final void onSpeedTrackingStarted(SeekBar seekBar) {
    }

    private final void onSpeedTrackingStopped(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        DtWordPaper dtWordPaper = this.owner;
        switch (this.kind) {
            case 0:
                // Progress equals seconds; a repeated value makes no click, label change or write.
                if (dtWordPaper.intervalSeconds != i) {
                    dtWordPaper.activity.playClick();
                    dtWordPaper.intervalText.setText(String.format(Locale.CHINESE, "读音间隔：%d秒", Integer.valueOf(i)));
                    dtWordPaper.intervalSeconds = i;
                    // Private preferences mode; apply updates memory immediately and saves in the
                    // background.
                    SharedPreferences.Editor editor = dtWordPaper.activity.getSharedPreferences("YSMJFiles", 0).edit();
                    editor.putInt("DTWordInterval", dtWordPaper.intervalSeconds);
                    editor.apply();
                    return;
                }
                return;
            case 1:
                // The count is progress plus one: progress 2 stores and shows 3, and progress 0
                // means one play.
                int i2 = i + 1;
                if (i2 != dtWordPaper.repeatCount) {
                    dtWordPaper.activity.playClick();
                    dtWordPaper.repeatText.setText(String.format(Locale.CHINESE, "重复次数：%d次", Integer.valueOf(i2)));
                    dtWordPaper.repeatCount = i2;
                    SharedPreferences.Editor editor2 = dtWordPaper.activity.getSharedPreferences("YSMJFiles", 0).edit();
                    editor2.putInt("DTWordRepeat", dtWordPaper.repeatCount);
                    editor2.apply();
                    return;
                }
                return;
            default:
                // speedValue is progress plus 3 and is shown divided by 10: progress 9 gives 12,
                // shown as "1.2 稍快".
                dtWordPaper.speedValue = i + 3;
                String format = String.format(Locale.CHINESE, "语速：%.1f", Double.valueOf(dtWordPaper.speedValue / 10.0d));
                int i3 = dtWordPaper.speedValue;
                // Wording is chosen by level band: under 6, 6–7, 8–9, exactly 10, 11–12, 13–15,
                // and 16 or more.
                if (i3 < 6) {
                    format = format + " 很慢";
                } else if (i3 < 8) {
                    format = format + " 较慢";
                } else if (i3 < 10) {
                    format = format + " 稍慢";
                } else if (i3 == 10) {
                    format = format + " 正常";
                } else if (i3 < 13) {
                    format = format + " 稍快";
                } else if (i3 < 16) {
                    format = format + " 较快";
                } else {
                    format = format + " 很快";
                }
                dtWordPaper.speedText.setText(format);
                // The level is written on each callback, including repeats of the same level.
                SharedPreferences.Editor editor3 = dtWordPaper.activity.getSharedPreferences("YSMJFiles", 0).edit();
                editor3.putInt("DTWordSpeed", dtWordPaper.speedValue);
                editor3.apply();
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Neither drag start nor drag end acts for any kind.
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }
}
