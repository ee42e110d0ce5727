/*
 * Forwards any click, whatever view it came from, to LetterMain.rotateWordImage for the LetterMain
 * given at construction.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.letter.LetterMain;

public final class LetterClickListener implements View.OnClickListener {
    public final LetterMain main;

    public LetterClickListener(LetterMain words) {
        main = words;
    }

    @Override
    public void onClick(View view) {
        LetterMain.rotateWordImage(main);
    }
}
