/*
 * Clears the search input on findVideo and hides its clear button and divider, so the search bar
 * returns to its empty look.
 */
package com.nordetor.player.video;

import android.view.View;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final findVideo video;
    public ClearSearchClickListener(findVideo video) {
        this.video = video;
    }
    @Override
    public void onClick(View v) {
        findVideo video = this.video;
        video.inputView.setText("");
        video.clearButton.setVisibility(View.GONE);
        video.divider.setVisibility(View.GONE);
    }
}
