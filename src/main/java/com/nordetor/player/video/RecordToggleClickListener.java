/*
 * Starts or stops a voice recording for the current sentence, depending on videoMain.playState.
 * State 1 cancels the progress timer and stops the recorder, and state 0 first asks for the
 * microphone permission.
 */
package com.nordetor.player.video;

import android.Manifest;
import android.os.CountDownTimer;
import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

public final class RecordToggleClickListener implements View.OnClickListener {
    public final videoMain main;
    public RecordToggleClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        videoMain vm = this.main;
        if (vm.playState == 1) {
            CountDownTimer timer = vm.progressTimer;
            if (timer != null) {
                timer.cancel();
                vm.progressTimer = null;
            }
            AudioRecorder recorder = vm.audioRecorder;
            if (recorder != null) {
                // stop can throw IllegalStateException; it is logged and the reference is cleared
                // anyway, so a later start does not reuse this recorder.
                try {
                    recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                vm.audioRecorder = null;
            }
        } else if (vm.playState == 0) {
            long duration = vm.sentenceDuration;
            // Sentences whose duration is below 100 are not recorded.
            if (duration < 100L) return;
            // Recording does not start here. The permission result goes to request code 9 and to a
            // HomeImageCallback with code 8 that wraps this listener.
            vm.activity.requestPermission(
                9,
                new HomeImageCallback(8, this),
                Manifest.permission.RECORD_AUDIO
            );
        }
    }
}
