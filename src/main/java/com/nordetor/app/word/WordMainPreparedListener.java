/*
 * Reacts to a MediaPlayer becoming prepared in one of two ways, set by mode. Mode 0 switches the
 * icon of the last tapped audio view, found through WordMain.loopCount, to image level 0. Any
 * other mode sets the player up for video with no looping, scale-to-fit and an info listener.
 */
package com.nordetor.app.word;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import app.ads.MediaInfoListener;

public final class WordMainPreparedListener implements MediaPlayer.OnPreparedListener {

    public final int mode;
    public final WordMain main;

    public WordMainPreparedListener(WordMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        switch (mode) {
            case 0: {
                View prevView = main.rootView.findViewById(main.loopCount);
                if (prevView instanceof ImageView) {
                    ((ImageView) prevView).setImageLevel(0);
                }
                break;
            }
            default: {
                // 设置播放结束后不循环
                player.setLooping(false);
                // Scale-to-fit stretches the frame to fill the surface without keeping its aspect
                // ratio.
                player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                player.setOnInfoListener(new MediaInfoListener(3, this));
                break;
            }
        }
    }

}
