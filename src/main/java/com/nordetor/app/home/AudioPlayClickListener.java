/*
 * Plays the audio clip whose path is stored as the clicked TextView's tag, using the MediaPlayer
 * shared through the Dictionary, and animates the speaker icon drawn at the view's left. Each
 * click stops any clip still playing, resets the previous icon to its first frame, starts the new
 * icon and then reloads the player. Playback begins only in the prepared callback. Nothing happens
 * while the Dictionary holds no player.
 */
package com.nordetor.app.home;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import adapter.MediaCompletionHandler;

import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {

    public final Dictionary dictionary;

    public AudioPlayClickListener(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onClick(View v) {
        // The view must be a TextView whose tag is a String path, or one of these casts throws
        // ClassCastException.
        String path = (String)v.getTag();
        TextView textView = (TextView) v;
        if (dictionary.mediaPlayer != null) {
            if (dictionary.mediaPlayer.isPlaying()) {
                dictionary.mediaPlayer.stop();
            }
            // The previous clip may still be preparing, so its icon is reset whether or not it is
            // playing yet.
            if (dictionary.speakerAnimation != null) {
                dictionary.speakerAnimation.selectDrawable(0);
                dictionary.speakerAnimation.stop();
            }
            // Index 0 is the left compound drawable; it must be an AnimationDrawable or null, and
            // it becomes the icon that the next click resets.
            dictionary.speakerAnimation = (AnimationDrawable) textView.getCompoundDrawables()[0];
            if (dictionary.speakerAnimation != null) {
                dictionary.speakerAnimation.start();
            }
            // reset returns the player to its idle state, which setDataSource needs once an
            // earlier clip has been loaded.
            dictionary.mediaPlayer.reset();
            try {
                dictionary.mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(9,this));
                dictionary.mediaPlayer.setOnErrorListener(new MediaErrorListener(2,this));
                // The path may be a network url, so it is prepared off the UI thread and started
                // once ready.
                dictionary.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                dictionary.mediaPlayer.setDataSource(path);
                dictionary.mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A bad path undoes this click's icon animation and leaves the player idle.
                if (dictionary.speakerAnimation != null) {
                    dictionary.speakerAnimation.selectDrawable(0);
                    dictionary.speakerAnimation.stop();
                }
                dictionary.mediaPlayer.reset();
            }
        }
    }

}
