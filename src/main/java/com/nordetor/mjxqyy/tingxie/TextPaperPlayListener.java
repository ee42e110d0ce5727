/*
 * Toggles paper text playback from one button: when its label reads 播放 playback starts, otherwise
 * it pauses.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;
import app.ads2.PriceInfo;

public final class TextPaperPlayListener implements View.OnClickListener {

    public final DtTextPaper paper;

    public TextPaperPlayListener(DtTextPaper paper) {
        this.paper = paper;
    }

    @Override
    public void onClick(View v) {

        if (paper.actionButton.getText().toString().equals("播放")) {
            // Resets playIndex and starts at the current item's index, or at item 0 when no
            // current item is set yet.
            paper.playIndex = 0;
            PriceInfo ci = paper.currentItem;
            if (ci == null) {
                DtTextPaper.playAt(paper, 0);
            }
            else {
                DtTextPaper.playAt(paper, ci.index);
            }
        }
        else {
            DtTextPaper.pausePlayback(paper);
        }
    }

}
