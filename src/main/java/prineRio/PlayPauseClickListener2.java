/*
 * Handles a forward click in rhymeMain. With no tracks it shows the pause icon and seeks ahead by
 * a twentieth of savedPosition; with tracks it plays the next one and does nothing on the last.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

/**
 * Seeks forward by savedPosition/20, or advances to next track if a playlist is active.
 */
public final class PlayPauseClickListener2 implements View.OnClickListener {

  public final rhymeMain activity;

  public PlayPauseClickListener2(rhymeMain activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.trackCount <= 0) {
      int position = activity.videoView.getCurrentPosition();
      activity.playButton.setImageResource(R.drawable.ic_pause);
      activity.playButton.setTag(0);
      // For example, a savedPosition of 60000 moves the current position forward by 3000.
      activity.videoView.seekTo(position + activity.videoView.savedPosition / 20);
    } else if (activity.selectedIndex + 1 < activity.trackList.getCount()) {
      rhymeMain.playTrack(activity, activity.selectedIndex + 1);
    }
  }
}
