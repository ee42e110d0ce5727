/*
 * Click handler that hides the playVideo2View overlay on the letter screen and resumes wordVideo,
 * so the word video carries on once the overlay is dismissed.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.letter.LetterMain;

public final class LetterHideClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public LetterHideClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        letterMain.playVideo2View.setVisibility(View.GONE);
        letterMain.wordVideo.start();
    }


}
