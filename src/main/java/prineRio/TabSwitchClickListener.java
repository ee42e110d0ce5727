/*
 * Switches rhymeMain to the intro tab. The intro tab gets white text on the dark primary color and
 * the lyric tab the opposite light styling. The intro text is shown and the track list is removed
 * from the layout.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

/**
 * Selects the intro tab: highlights it, shows the intro text and hides the track list.
 */
public final class TabSwitchClickListener implements View.OnClickListener {

  public final rhymeMain activity;

  public TabSwitchClickListener(rhymeMain activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.introTab.setTextColor(activity.getResources().getColor(R.color.colorWhite));
    activity.introTab.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    activity.introduceText.setVisibility(View.VISIBLE);
    activity.lyricTab.setTextColor(activity.getResources().getColor(R.color.colorLightBlack));
    activity.lyricTab.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
    // GONE rather than INVISIBLE, so the list takes up no space while the intro text is showing.
    activity.trackList.setVisibility(View.GONE);
  }
}
