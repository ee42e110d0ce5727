package com.nordetor.mjxqyy.utilitis;

/**
 * Told by AudioRecorder when a recording has been written completely (on the recording thread).
 */
public interface TaskWorker {
    void processRecording();
}
