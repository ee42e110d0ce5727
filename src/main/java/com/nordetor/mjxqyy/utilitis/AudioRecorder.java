package com.nordetor.mjxqyy.utilitis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone recorder every record button shares (AudioRecorder.instance): prepare(path,
 * worker) names the recording, start() records 16 kHz mono 16-bit PCM into path + "_out.pcm" on a
 * background thread, stop() ends it; when the file is complete the worker's processRecording()
 * runs on that thread (it converts the PCM to path + ".wav" and scores it).
 */
public final class AudioRecorder {
    public static final AudioRecorder instance = new AudioRecorder();

    public static final int SAMPLE_RATE = 16000;

    public String path;
    public TaskWorker worker;
    public volatile boolean recording;
    public AudioRecord audioRecord;
    public volatile Thread thread;

    public synchronized void prepare(String path, TaskWorker worker) {
        this.path = path;
        this.worker = worker;
    }

    public synchronized void start() {
        if (recording || path == null) {
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2;
        }
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            record.startRecording();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        audioRecord = record;
        recording = true;
        final String pcmPath = path + "_out.pcm";
        final TaskWorker target = worker;
        final int size = bufferSize;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                try (FileOutputStream out = new FileOutputStream(pcmPath)) {
                    while (recording && thread == Thread.currentThread()) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        } else if (read < 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    record.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                record.release();
                if (target != null) {
                    target.processRecording();
                }
            }
        }, "AudioRecorder");
        thread.start();
    }

    public synchronized void stop() {
        recording = false;
        audioRecord = null;
        thread = null;
    }

    /**
     * Stops any recording; the screen calls it when it closes.
     */
    public synchronized void release() {
        stop();
        worker = null;
    }
}
