/*
 * Turns seek bar movement into a setting value and a Chinese label, with the mode choosing which
 * dialog the stored listener is cast to. Modes 0 and 1 write an interval or a repeat count to a
 * WordListDialog, and any other mode writes a speech speed to a TextSettingsDialog. The label and
 * the dialog field are updated on every progress change. The touch start and stop callbacks only
 * route to private methods with empty bodies.
 */
package com.nordetor.app.word;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.diandu.TextSettingsDialog;

import java.util.Locale;

public final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final View.OnClickListener listener;
    public final TextView label;

    public SettingsSeekBarListener(View.OnClickListener v, TextView label, int mode) {
        this.mode = mode;
        this.listener = v;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView label = this.label;
        // For modes 0 and 1 the listener passed in must be a WordListDialog, and for any other
        // mode a TextSettingsDialog, or the cast throws ClassCastException.
        switch (mode) {
            case 0:
                label.setText((String.format(Locale.CHINESE, "读音间隔：%d秒", progress)));
                ((WordListDialog) listener).interval = progress;
                break;
            case 1: {
                // Progress starts at zero, so the repeat count is offset by one: progress 0 means
                // 1 repetition.
                int count = progress + 1;
                label.setText(String.format(Locale.CHINESE, "重复次数：%d次", count));
                ((WordListDialog) listener).repeatCount = count;
                break;
            }
            default: {
                // Speed is kept in tenths: progress 0 becomes 3 and is shown as 0.3, and progress
                // 7 becomes 10, shown as 1.0.
                progress = progress + 3;
                TextSettingsDialog dialog = (TextSettingsDialog) listener;
                dialog.speed = progress;
                String speed = String.format(Locale.CHINESE, "语速：%.1f", progress / 10d);
                // The bands are checked in order, so each covers the values below its bound that
                // an earlier band did not catch; speed 12 fails <6, <8, <10 and ==10, then matches
                // <13.
                if (dialog.speed < 6)
                    speed += " 很慢";
                else if (dialog.speed < 8)
                    speed += " 较慢";
                else if (dialog.speed < 10)
                    speed += " 稍慢";
                else if (dialog.speed == 10)
                    speed += " 正常";
                else if (dialog.speed < 13)
                    speed += " 稍快";
                else if (dialog.speed < 16)
                    speed += " 较快";
                else
                    speed += " 很快";
                label.setText(speed);
                break;
            }
        }
    }

    private void noopSeekBarA(SeekBar seekBar) {
        // do nothing
    }

    private void noopSeekBarB(SeekBar seekBar) {
        // do nothing
    }

    private void noopSeekBarC(SeekBar seekBar) {
        // do nothing
    }

    private void noopSeekBarD(SeekBar seekBar) {
        // do nothing
    }

    private void noopSeekBarE(SeekBar seekBar) {
        // do nothing
    }

    private void noopSeekBarF(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Starting and stopping a touch needs no action in any mode.
        switch (mode) {
            case 0:
                noopSeekBarA(seekBar);
                break;
            case 1:
                noopSeekBarB(seekBar);
                break;
            default:
                noopSeekBarC(seekBar);
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                noopSeekBarD(seekBar);
                break;
            case 1:
                noopSeekBarE(seekBar);
                break;
            default:
                noopSeekBarF(seekBar);
                break;
        }
    }

}
