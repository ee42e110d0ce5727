/*
 * Opens the video settings dialog from rhymeMain after switching the button's top drawable to the
 * disabled settings icon. It passes the current text mode, original sound, continue-reading and
 * completion-mode settings, together with a HomeImageCallback built from code 25 and this
 * listener.
 */
package prineRio;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.player.video.VideoSettingsDialog;

/**
 * Swaps in the disabled settings icon and shows the video-settings dialog.
 */
public final class SettingsIconClickListener implements View.OnClickListener {

  public final rhymeMain activity;
  public final Button button;

  public SettingsIconClickListener(rhymeMain activity, Button button) {
    this.activity = activity;
    this.button = button;
  }

  @Override
  public void onClick(View view) {
    Drawable icon = activity.getResources().getDrawable(R.drawable.ic_settings_dis);
    button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    new VideoSettingsDialog(activity.activity, new HomeImageCallback(25, this),
        activity.showTextMode,
        activity.originalSound,
        activity.continueReadText,
        activity.onCompleteMode).show();
  }
}
