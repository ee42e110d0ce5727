/*
 * Record button handler driven by owner.wordIndex. A value of 1 means recording, so a click stops
 * and drops the recorder. Any value except 2 starts a new recording by setting wordIndex to 1 and
 * requesting the RECORD_AUDIO permission. Clicks are ignored once recordUsedCount reaches 3.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import app.callbacks.CallbackRouter;

public final class ExerciseRecordClickListener implements View.OnClickListener {
    public final exerType8 owner;

    public ExerciseRecordClickListener(exerType8 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.recordUsedCount >= 3) {
            return;
        }
        if (owner.wordIndex == 2) {
            return;
        }
        // State 3 stops playback first, then falls through to the start branch.
        if (owner.wordIndex == 3) {
            if (owner.mediaPlayer != null && owner.mediaPlayer.isPlaying()) {
                owner.mediaPlayer.stop();
            }
        }
        if (owner.wordIndex == 1) {
            if (owner.recorder != null) {
                try {
                    owner.recorder.stop();
                } catch (IllegalStateException e) {
                    // MediaRecorder.stop throws IllegalStateException when no recording is
                    // running; the recorder is dropped either way.
                    e.printStackTrace();
                }
                owner.recorder = null;
            }
        } else {
            // wordIndex is set before the permission result arrives, so a second click before then
            // finds a null recorder and does nothing.
            owner.wordIndex = 1;
            owner.activity.requestPermission(9, new CallbackRouter(27, this), "android.permission.RECORD_AUDIO");
        }
    }
}
