/*
 * Steps back on click. With no sentences it seeks back by one twentieth of savedPosition from the
 * current position, so 100000 gives a 5000 ms jump. With sentences it plays the previous one and
 * does nothing on the first.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class PreviousClickListener implements View.OnClickListener {

    public final videoMain main;

    public PreviousClickListener(videoMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.sentenceCount <= 0) {
            int duration = main.videoView.getCurrentPosition();
            main.playButton.setImageResource(R.drawable.ic_pause);
            main.playButton.setTag(0);
            main.videoView.seekTo(duration - (main.videoView.savedPosition / 20));
        } else if (main.currentIndex - 1 >= 0) {
            videoMain.playSentence(main, main.currentIndex - 1);
        }
    }
}
