/*
 * Switches the lower panel to the intro text. The intro tab gets the white-on-dark selected style,
 * the lyric tab gets the unselected style, and the track list is hidden.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ShowTitleTabClickListener implements View.OnClickListener {
    public final videoMain main;
    public ShowTitleTabClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        videoMain main = this.main;
        main.introTab.setTextColor(main.getResources().getColor(R.color.colorWhite));
        main.introTab.setBackgroundColor(main.getResources().getColor(R.color.colorPrimaryDark));
        // ShowOtherTabClickListener mirrors these six calls with the roles swapped, so any style
        // change here must be matched there to keep both tabs consistent.
        main.introText.setVisibility(View.VISIBLE);
        main.lyricTab.setTextColor(main.getResources().getColor(R.color.colorLightBlack));
        main.lyricTab.setBackgroundColor(main.getResources().getColor(R.color.colorWhite));
        main.trackList.setVisibility(View.GONE);
    }
}
