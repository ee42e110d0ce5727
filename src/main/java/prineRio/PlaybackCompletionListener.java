/*
 * Reacts to a MediaPlayer finishing, in one of two modes chosen by action. Mode 0 resets
 * rhymeMain's record and playback labels and icons. Any other value resets the video UI, then acts
 * on onCompleteMode: replay through the play listener, or move on to the next rhyme in the list.
 */
package prineRio;

import android.media.MediaPlayer;

import appstate.ApiCodes;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.view.AutoSwitchImageView;
import app.ads.BeforeMainDialog;

import java.util.HashMap;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

  /** 0: recording playback finished; otherwise video playback finished. */
  public final int action;
  public final rhymeMain activity;

  public PlaybackCompletionListener(rhymeMain activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    switch (this.action) {
      case 0:
        // Completions after the view is gone are ignored in both branches.
        if (activity.destroyed) {
          return;
        }
        activity.playState = 0;
        activity.playRecordText.setText("\u64ad\u653e\u5f55\u97f3");
        activity.playRecordIcon.setImageLevel(1);
        activity.recordLabel.setText("\u70b9\u51fb\u5f55\u97f3");
        activity.recordIcon.setImageLevel(1);
        return;
      default:
        if (activity.destroyed) {
          return;
        }
        // ignoreNextSeek is set first, then progress is updated with savedPosition passed as both
        // arguments.
        activity.videoView.ignoreNextSeek = true;
        activity.updateProgress(activity.videoView.savedPosition, activity.videoView.savedPosition);
        // selectedIndex is checked against trackCount before get. The selected flag is cleared,
        // and the adapter invalidated, only when it was set.
        if (activity.trackCount > 0 && activity.selectedIndex >= 0 && activity.selectedIndex < activity.trackCount) {
          VideoItem selected = activity.tracks.get(activity.selectedIndex);
          if (selected != null && selected.selected) {
            selected.selected = false;
            activity.trackAdapter.notifyDataSetInvalidated();
          }
        }
        activity.playButton.setImageResource(R.drawable.ic_bottom_play);
        // Tag -1 goes with the play icon here, while the forward listener pairs tag 0 with the
        // pause icon.
        activity.playButton.setTag(-1);
        if (activity.mediaType == 1) {
          // stop the pending automatic image switch
          AutoSwitchImageView imageView = activity.imageView;
          Runnable pending = imageView.switchTask;
          if (pending != null) {
            imageView.removeCallbacks(pending);
            imageView.switchTask = null;
          }
        }
        if (activity.onCompleteMode == 1) {
          activity.playClickListener.onClick(activity.playButton);
        } else if (activity.onCompleteMode == 2) {
          int nextIndex;
          // Wraps to the first entry after the last one; with 5 entries and startIndex 4,
          // nextIndex becomes 0.
          if (ApiCodes.startIndex + 1 < activity.rhymeList.size()) {
            nextIndex = ApiCodes.startIndex + 1;
          } else {
            nextIndex = 0;
          }
          HashMap nextModel = activity.rhymeList.get(nextIndex);
          if (nextModel != null) {
            int userType = 0;
            // A missing or non-numeric UserType fails to parse and leaves userType at 0, which
            // shows BeforeMainDialog instead of navigating.
            try {
              userType = Integer.parseInt(String.valueOf(nextModel.get("UserType")));
            } catch (NumberFormatException ignored) {
            }
            if (userType > 0) {
              activity.activity.beforeBackNavigation();
              // startIndex only advances on the navigate path, so the dialog path leaves it
              // unchanged.
              ApiCodes.startIndex = nextIndex;
              activity.activity.navController.navigate(R.id.id_rhymemain);
            } else {
              new BeforeMainDialog(activity.activity).show();
            }
          }
        }
    }
  }
}
