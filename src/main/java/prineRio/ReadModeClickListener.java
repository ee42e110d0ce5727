/*
 * Toggles read-along mode on rhymeMain, but only when tracks exist. The current mode is read from
 * the clicked view's Boolean tag and inverted into autoPlayOnSelect, and the result is written
 * back onto pronunButton's tag, which keeps the tag and the field in step for the next click. In
 * both directions playback stops and pendingAudioPath is cleared.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

public final class ReadModeClickListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public ReadModeClickListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.rhyme;
        if (rhyme.trackCount > 0) {
            rhyme.autoPlayOnSelect = (Boolean)v.getTag();
            boolean wasOn = rhyme.autoPlayOnSelect;
            rhyme.autoPlayOnSelect = !wasOn;
            rhyme.pendingAudioPath = "";

            // Turning the mode on shows pronunLayout, switches pronunButton to the recover icon
            // and its alternate label, and clears continueReadText. If selectedIndex lies in
            // 0..trackCount-1, that track's details are also shown.
            if (!wasOn) {
                rhyme.stopPlayback();
                rhyme.pronunLayout.setVisibility(View.VISIBLE);
                rhyme.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, rhyme.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
                rhyme.pronunButton.setText("关闭");
                rhyme.continueReadText = false;

                int trackCount = rhyme.selectedIndex;
                if (trackCount >= 0) {
                    if (trackCount < rhyme.trackCount) {
                        VideoItem track = rhyme.tracks.get(trackCount);
                        rhyme.showTrackInfo(track);
                    }
                }
            } else {
                // Turning the mode off reloads preferences, hides pronunLayout, and restores the
                // record icon and the original label.
                rhyme.stopPlayback();
                rhyme.loadPreferences();
                rhyme.pronunLayout.setVisibility(View.GONE);
                rhyme.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, rhyme.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
                rhyme.pronunButton.setText("跟读");
            }

            rhyme.pronunButton.setTag(rhyme.autoPlayOnSelect);
        }
    }
}
