/*
 * Moves playback forward, by a step of time when there are no sentences, or else to the next
 * sentence.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class SeekForwardClickListener implements View.OnClickListener {
    public final videoMain main;
    public SeekForwardClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        videoMain main = this.main;
        if (main.sentenceCount <= 0) {
            int pos = main.videoView.getCurrentPosition();
            main.playButton.setImageResource(R.drawable.ic_pause);
            main.playButton.setTag(0);
            CustomVideoView video = main.videoView;
            // The step is savedPosition / 20 added to the current position. For example, 200000 /
            // 20 + 30000 seeks to 40000.
            video.seekTo(video.savedPosition / 20 + pos);
        } else if (main.currentIndex + 1 < main.trackList.getCount()) {
            videoMain.playSentence(main, main.currentIndex + 1);
        }
    }
}
