/*
 * Record button handler for rhymeMain, driven by playState. In state 1 it cancels any countdown
 * timer and stops the audio recorder, then nulls both fields so a later click does not act on them
 * again. In state 0 it requests RECORD_AUDIO with request code 9 and a callback wrapping this
 * listener, but only when recordDuration is at least 100; other states are ignored.
 */
package prineRio;

import android.os.CountDownTimer;
import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

public final class RecordClickListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public RecordClickListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.rhyme;
        if (rhyme.playState == 1) {
            CountDownTimer timer = rhyme.countDownTimer;
            if (timer != null) {
                timer.cancel();
                rhyme.countDownTimer = null;
            }

            AudioRecorder r = rhyme.audioRecorder;
            if (r != null) {
                // If stop throws IllegalStateException it is only logged, and the recorder field
                // is still cleared below.
                try {
                    r.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                rhyme.audioRecorder = null;
            }
        } else if (rhyme.playState == 0 && rhyme.recordDuration >= 100) {
            rhyme.activity.requestPermission(9, new HomeImageCallback(26, this), "android.permission.RECORD_AUDIO");
            return;
        }
    }
}
