/*
 * Continues dictation playback after a countdown by calling the play method of the screen stored
 * as target in a TaskCountDownTimer. kind selects the screen: 0 is a DtTextOnline, 4 a
 * DtTextPaper, 5 a DtWordPaper, and every other value a DtWordOnline.
 */
package com.nordetor.mjxqyy.tingxie;

import android.os.CountDownTimer;

import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;

public final class TimerFinishRunnable implements Runnable {
    // 0: text dictation, otherwise: word dictation
    public final int kind;
    public final int index;
    public final CountDownTimer timer;
    public final boolean autoPlay;

    public TimerFinishRunnable(CountDownTimer countDownTimer, int i, boolean z, int i2) {
        this.kind = i2;
        this.timer = countDownTimer;
        this.index = i;
        this.autoPlay = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CountDownTimer countDownTimer = this.timer;
        // The timer must be a TaskCountDownTimer whose target has the class matching kind, or a
        // cast throws ClassCastException. autoPlay reaches only the two online screens.
        switch (this.kind) {
            case 0:
                TaskCountDownTimer taskCountDownTimer = (TaskCountDownTimer) countDownTimer;
                DtTextOnline.playItem((DtTextOnline) taskCountDownTimer.target, this.index, this.autoPlay);
                return;
            case 4:
                DtTextPaper.playAt((DtTextPaper) ((TaskCountDownTimer) countDownTimer).target, this.index);
                return;
            case 5:
                DtWordPaper.playWord((DtWordPaper) ((TaskCountDownTimer) countDownTimer).target, this.index);
                return;
            default:
                TaskCountDownTimer taskCountDownTimer2 = (TaskCountDownTimer) countDownTimer;
                DtWordOnline.playWord((DtWordOnline) taskCountDownTimer2.target, this.index, this.autoPlay);
                return;
        }
    }
}
