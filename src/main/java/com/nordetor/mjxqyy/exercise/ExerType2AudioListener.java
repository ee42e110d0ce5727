package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import app.core.RequestParams;

/**
 * Plays the audio file whose path is in the clicked view's tag through exerType2's MediaPlayer.
 * A tap while a clip is playing does nothing.
 */
public final class ExerType2AudioListener implements View.OnClickListener {
    public final exerType2 owner;

    public ExerType2AudioListener(exerType2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String audioPath = (String) v.getTag();
        if (audioPath == null || !RequestParams.fileExists(audioPath))
            return;
        MediaPlayer mediaPlayer = owner.mediaPlayer;
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer.start();
        }
    }
}
