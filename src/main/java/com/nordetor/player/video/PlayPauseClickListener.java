/*
 * Drives the play button through three states kept in its Integer tag. Tag -1 restarts from the
 * beginning, tag 0 means playing and pauses, and tag 1 means paused and resumes.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final videoMain main;
    public PlayPauseClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        Object tagObj = v.getTag();
        // The tag must already hold an Integer, because a null tag makes the unboxing throw.
        int tag = ((Integer) tagObj).intValue();
        videoMain main = this.main;

        if (tag == -1) {
            main.playButton.setImageResource(R.drawable.ic_pause);
            main.playButton.setTag(0);
            // Without sentences the video seeks to 0; otherwise playback restarts through
            // playSentence at sentence 0.
            if (main.sentenceCount <= 0) {
                main.videoView.seekTo(0);
            } else {
                videoMain.playSentence(main, 0);
            }
        } else if (tag == 0) {
            main.playButton.setImageResource(R.drawable.ic_bottom_play);
            main.playButton.setTag(1);
            main.videoView.pause();
        } else if (tag == 1) {
            // Resuming clears replayMode before the video starts.
            main.replayMode = false;
            main.playButton.setImageResource(R.drawable.ic_pause);
            main.playButton.setTag(0);
            main.videoView.start();
        }
    }
}
