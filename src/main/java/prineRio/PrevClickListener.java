/*
 * Steps backward on click. With tracks loaded it plays the track before selectedIndex. With none
 * it seeks the video back by a twentieth of videoView.savedPosition and shows the pause icon with
 * tag 0.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.player.video.CustomVideoView;

public final class PrevClickListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public PrevClickListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.rhyme;
        if (rhyme.trackCount <= 0) {
            int curPos = rhyme.videoView.getCurrentPosition();
            rhyme.playButton.setImageResource(R.drawable.ic_pause);

            rhyme.playButton.setTag(0);
            CustomVideoView videoView = rhyme.videoView;
            // For example, at position 50000 with savedPosition 60000 the seek target is 50000 -
            // 3000 = 47000.
            videoView.seekTo(curPos - videoView.savedPosition / 20);
            return;
        }
        int position = rhyme.selectedIndex - 1;
        // On track 0 the position is -1, so the click does nothing.
        if (position >= 0) {
            rhymeMain.playTrack(rhyme, position);
        }
    }
}
