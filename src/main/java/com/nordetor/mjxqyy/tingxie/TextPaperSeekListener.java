/*
 * Turns three seek bars on the paper text screen into settings on DtTextPaper. Mode 0 sets the
 * interval between readings in seconds, mode 1 the repeat count, and any other mode the speech
 * rate. Each branch updates its label, the field and the matching key in the private YSMJFiles
 * preferences.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;


public final class TextPaperSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final DtTextPaper paper;

    public TextPaperSeekListener(DtTextPaper paper, int mode) {
        this.mode = mode;
        this.paper = paper;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {

        switch (mode) {
            case 0: {
                // The interval equals the progress directly, so progress 3 gives 3 seconds. The
                // change check skips the click and the write when the value is unchanged.
                if (paper.interval != progress) {
                    paper.activity.playClick();
                    String value0 = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    paper.intervalText.setText(value0);
                    paper.interval = progress;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putInt("DTTextInterval", paper.interval);
                    editor.apply();
                }
                break;
            }

            case 1: {
                // Progress is shifted by one so the count is at least 1: progress 0 gives one
                // reading and progress 2 gives three.
                int rc = (progress + 1);
                if (paper.repeatCount != rc) {
                    paper.activity.playClick();
                    String value0 = String.format(Locale.CHINESE, "重复次数：%d次", rc);
                    paper.repeatText.setText(value0);
                    paper.repeatCount = rc;
                    SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                    editor.putInt("DTTextRepeat", paper.repeatCount);
                    editor.apply();
                }
                break;
            }

            default: {
                // Speed is stored in tenths, starting at 0.3
                double pv = (progress + 3) / 10.0;
                paper.speed = progress + 3;
                String value0 = String.format(Locale.CHINESE, "语速：%.1f", pv);
                // Tiers go by speed in tenths: below 6, 6 to 7, 8 to 9, exactly 10, 11 to 12, 13
                // to 15, and 16 or more.
                if (paper.speed < 6) {
                    value0 += " 很慢";
                }
                else if (paper.speed < 8) {
                    value0 += " 较慢";
                }
                else if (paper.speed < 10) {
                    value0 += " 稍慢";
                }
                else if (paper.speed == 10) {
                    value0 += " 正常";
                }
                else if (paper.speed < 13) {
                    value0 += " 稍快";
                }
                else if (paper.speed < 16) {
                    value0 += " 较快";
                }
                else {
                    value0 += " 很快";
                }
                // Unlike the other two modes, this branch has no change check or click, so it
                // saves on every callback.
                paper.speedText.setText(value0);
                SharedPreferences.Editor editor = paper.activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                editor.putInt("DTTextSpeed", paper.speed);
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
