/*
 * Plays or stops the recording for the selected track. Nothing happens while playState is 1 or 2,
 * when audioPlayer is null, or when there are no tracks. From state 0 it moves to state 3 and
 * plays the file at the selected item's author path through audioPlayer. From state 3 it stops
 * playback and restores the play label and icon level.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

import java.io.File;
import java.io.IOException;

public final class RecordPlayClickListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public RecordPlayClickListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.rhyme;
        if (rhyme.playState != 1 && rhyme.playState != 2 && rhyme.audioPlayer != null && rhyme.trackCount > 0) {
            if (rhyme.playState == 0) {
                int playTag = rhyme.selectedIndex;
                if (playTag >= 0) {
                    int trackCount = rhyme.trackCount;
                    if (playTag < trackCount) {
                        VideoItem item = rhyme.tracks.get(playTag);
                        // Only an existing file is played; if the file is missing, state and views
                        // stay unchanged.
                        if (new File(item.author).exists()) {
                            // Setting the play icon and tag 1 means a later play-button click
                            // takes the resume branch for the paused video.
                            rhyme.playButton.setImageResource(R.drawable.ic_bottom_play);
                            rhyme.playButton.setTag(1);
                            rhyme.videoView.pause();
                            rhyme.stopPlayback();
                            rhyme.playState = 3;
                            rhyme.audioPlayer.reset();
                            try {
                                rhyme.audioPlayer.setDataSource(item.author);
                                rhyme.audioPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If setting the source or preparing fails, state returns to 0,
                                // the player stays reset and unstarted, and the labels are left as
                                // they were.
                                rhyme.playState = 0;
                                return;
                            }
                            rhyme.audioPlayer.start();
                            rhyme.playRecordText.setText("点击停止");
                            rhyme.playRecordIcon.setImageLevel(0);
                        }
                    }
                }
            } else if (rhyme.playState == 3) {
                rhyme.stopPlayback();
                rhyme.playRecordText.setText("播放录音");
                rhyme.playRecordIcon.setImageLevel(1);
            }
        }
    }
}
