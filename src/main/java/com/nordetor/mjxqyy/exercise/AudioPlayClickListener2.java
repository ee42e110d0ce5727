/*
 * Plays the audio file whose path is stored as the clicked view's tag, using the MediaPlayer held
 * by the owning exerType11.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import app.core.RequestParams;

public final class AudioPlayClickListener2 implements View.OnClickListener {
    public final exerType11 owner;

    public AudioPlayClickListener2(exerType11 fragment10) {
        this.owner = fragment10;
    }

    @Override
    public void onClick(View view) {
        // A click is ignored if the view has no tag, the file is missing, there is no player or
        // the player is already playing, so a running clip is not cut off.
        String mediaFile = (String)view.getTag();
        if(mediaFile == null)
            return;
        if (RequestParams.fileExists(mediaFile)) {
            MediaPlayer player = this.owner.mediaPlayer;
            if(player == null)
                return;
            if(player.isPlaying())
                return;
            // reset puts the player back in the idle state that setDataSource needs. A failed load
            // is logged and playback does not start.
            this.owner.mediaPlayer.reset();
            try {
                this.owner.mediaPlayer.setDataSource(mediaFile);
                this.owner.mediaPlayer.prepare();
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            this.owner.mediaPlayer.start();
        }
    }
}
