/*
 * Opens FilmPlayOnActivity from a click in rhymeMain. It passes the title, the current video path
 * and, when above zero, the playback position, then starts the activity for a result with request
 * code 11.
 */
package prineRio;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.player.video.FilmPlayOnActivity;

/**
 * Launches FilmPlayOnActivity with stored URL and optional resume position.
 */
public final class FilmLaunchClickListener implements View.OnClickListener {

  public final rhymeMain activity;
  public final String title;

  public FilmLaunchClickListener(rhymeMain activity, String title) {
    this.activity = activity;
    this.title = title;
  }

  @Override
  public void onClick(View view) {
    // Ignores the click while waitingResult is set or the path is empty; the flag is set before
    // launching, so repeated taps start only one player.
    if (activity.waitingResult || TextUtils.isEmpty(activity.videoView.videoPath)) {
      return;
    }
    activity.waitingResult = true;
    Intent intent = new Intent(activity.activity, FilmPlayOnActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", activity.videoView.videoPath);
    if (activity.videoView.getCurrentPosition() > 0) {
      intent.putExtra("time", activity.videoView.getCurrentPosition());
    }
    activity.startActivityForResult(intent, 11);
  }
}
