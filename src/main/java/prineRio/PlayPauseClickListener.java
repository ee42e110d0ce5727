/*
 * Toggles playback of rhymeMain's video view from the play button, using the button's Integer tag
 * as a three-way switch: -1 starts from the beginning, 0 pauses, and 1 resumes. Each branch swaps
 * the icon and writes the tag that the next click will read.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

public final class PlayPauseClickListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public PlayPauseClickListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        Integer playTag = (Integer)v.getTag();
        Integer tag = 0;

        rhymeMain rhyme = this.rhyme;
        if (playTag == -1) {
            rhyme.playButton.setImageResource(R.drawable.ic_pause);
            rhyme.playButton.setTag(tag);
            // With no tracks the video is rewound to 0; otherwise playback restarts at track 0.
            if (rhyme.trackCount <= 0) {
                rhyme.videoView.seekTo(0);
            } else {
                rhymeMain.playTrack(rhyme, 0);
            }
        } else if (playTag == 0) {
            rhyme.playButton.setImageResource(R.drawable.ic_bottom_play);
            rhyme.playButton.setTag(1);
            rhyme.videoView.pause();
        } else if (playTag == 1) {
            rhyme.skipPlayback = false;
            rhyme.playButton.setImageResource(R.drawable.ic_pause);
            rhyme.playButton.setTag(tag);
            rhyme.videoView.start();
        }
    }
}
