/*
 * Switches the lower panel to the track list. The lyric tab gets the white-on-dark selected style,
 * the intro tab gets the unselected style, and the intro text is hidden.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ShowOtherTabClickListener implements View.OnClickListener {
    public final videoMain main;
    public ShowOtherTabClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        videoMain main = this.main;
        main.lyricTab.setTextColor(main.getResources().getColor(R.color.colorWhite));
        main.lyricTab.setBackgroundColor(main.getResources().getColor(R.color.colorPrimaryDark));
        // ShowTitleTabClickListener mirrors these six calls with the roles swapped, so a style
        // change here needs the same change there, or the tabs drift out of sync.
        main.trackList.setVisibility(View.VISIBLE);
        main.introTab.setTextColor(main.getResources().getColor(R.color.colorLightBlack));
        main.introTab.setBackgroundColor(main.getResources().getColor(R.color.colorWhite));
        main.introText.setVisibility(View.GONE);
    }
}
