package com.nordetor.mjxqyy.countdown;

import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

/**
 * A recording running on a screen. TaskCountDownTimer type 19 stops its recorder when the time is
 * up, unless the owning screen is already destroyed.
 */
public final class RecordingPanel {

    public static final class Session {
        public BaseFragment owner;
        public AudioRecorder recorder;
    }
}
