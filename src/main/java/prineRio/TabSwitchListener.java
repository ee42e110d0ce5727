/*
 * Selects the track-list tab on click. It styles lyricTab as active with white text on the primary
 * dark colour, shows trackList, styles introTab as inactive and hides introduceText. Because it
 * only sets fixed colours and visibility, repeated clicks give the same result.
 */
package prineRio;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.rhyme.rhymeMain;

public final class TabSwitchListener implements View.OnClickListener {

    public final rhymeMain rhyme;

    public TabSwitchListener(rhymeMain rhymeMain) {
        this.rhyme = rhymeMain;
    }

    @Override
    public void onClick(View v) {
        rhymeMain rhyme = this.rhyme;
        rhyme.lyricTab.setTextColor(rhyme.getResources().getColor(R.color.colorWhite));

        rhyme.lyricTab.setBackgroundColor(rhyme.getResources().getColor(R.color.colorPrimaryDark));
        rhyme.trackList.setVisibility(View.VISIBLE);
        rhyme.introTab.setTextColor(rhyme.getResources().getColor(R.color.colorLightBlack));

        rhyme.introTab.setBackgroundColor(rhyme.getResources().getColor(R.color.colorWhite));
        rhyme.introduceText.setVisibility(View.GONE);
    }
}
