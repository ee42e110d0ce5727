/*
 * Toggles paper word playback from one button: when its label reads 播放 playback starts, otherwise
 * it pauses.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;
import app.ads2.BookDetail;

public final class WordPaperPlayListener implements View.OnClickListener {

    public final DtWordPaper paper;

    public WordPaperPlayListener(DtWordPaper paper) {
        this.paper = paper;
    }

    @Override
    public void onClick(View v) {

        if (paper.playButton.getText().toString().equals("播放")) {
            // Resets playIndex and starts at the current word's index, or at word 0 when no
            // current word is set yet.
            paper.playIndex = 0;
            BookDetail cw = paper.currentWord;
            if (cw == null) {
                DtWordPaper.playWord(paper, 0);
            }
            else {
                DtWordPaper.playWord(paper, cw.index);
            }
        }
        else {
            DtWordPaper.pausePlayback(paper);
        }
    }

}
