/*
 * Plays the audio file whose path is the clicked view's tag, using the exerType7 fragment's shared
 * MediaPlayer.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import app.core.RequestParams;

public final class PlayAudioClickListener implements View.OnClickListener {

    public final exerType7 fragment;

    public PlayAudioClickListener(exerType7 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String audioPath = (String) v.getTag();
        // A missing tag or a file not on disk ends the click silently.
        if (audioPath == null || RequestParams.fileExists(audioPath)== false)
            return ;
        MediaPlayer mediaPlayer = fragment.mediaPlayer;
        // A click while audio plays is ignored rather than restarting it, and a null player does
        // nothing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // 重置MediaPlayer，以便它可以播放新的音频文件
            fragment.mediaPlayer.reset();
            try {
                fragment.mediaPlayer.setDataSource(audioPath);
                // prepare is synchronous, so the UI thread waits while the file loads; on
                // IOException the trace is printed and playback is skipped.
                fragment.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // 开始播放音频
            fragment.mediaPlayer.start();

        }
    }
}
