/*
 * Toggles playback of one audio file on the owner's shared MediaPlayer. The clicked view's tag
 * decides the direction, and the new state is written into the icon's tag and image. The click
 * reads the clicked view's tag but writes the icon's tag, so both must refer to the same toggle
 * for the state to flip. Nothing happens while the player is null.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;

import java.io.IOException;

public final class ExerciseAudioPlayClickListener implements View.OnClickListener {

    public final exerType4 owner;

    public final String path;
    public final ImageView icon;

    public ExerciseAudioPlayClickListener(exerType4 owner, String lastFile, ImageView imageView) {
        this.owner = owner;
        path = lastFile;
        icon = imageView;
    }

    @Override
    public void onClick(View view) {
        // Tag 0 means idle, so playback starts from path. Any other value means playing, so
        // playback stops.
        int value = (int) view.getTag();
        if (value == 0) {
            if (owner.mediaPlayer != null) {
                if (owner.mediaPlayer.isPlaying()) {
                    owner.mediaPlayer.stop();
                }
                // reset returns the player to its idle state, so setDataSource can be called again
                // after an earlier prepare or stop.
                owner.mediaPlayer.reset();
                try {
                    owner.mediaPlayer.setDataSource(path);
                    owner.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a load failure the icon keeps tag 0 and the play image, so the next click
                    // tries again.
                    return;
                }
                owner.mediaPlayer.start();
                icon.setTag(1);
                icon.setImageResource(R.drawable.ic_pausedd);
            }
        } else if (owner.mediaPlayer != null) {
            if (owner.mediaPlayer.isPlaying()) {
                owner.mediaPlayer.stop();
            }
            icon.setTag(0);
            icon.setImageResource(R.drawable.ic_playdd);
        }
    }
}
