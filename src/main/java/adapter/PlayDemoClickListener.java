/*
 * Starts brushVideo, which MediaPreparedListener leaves paused after preparing, and hides the play
 * button.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.letter.LetterMain;

public final class PlayDemoClickListener implements View.OnClickListener {
    public final LetterMain letter;

    public PlayDemoClickListener(LetterMain letter) {
        this.letter = letter;
    }

    @Override
    public void onClick(View v) {
        letter.brushVideo.start();
        letter.playVideoButton.setVisibility(View.GONE);
    }
}
