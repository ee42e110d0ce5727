/*
 * Plays the word audio and text (audioA, textA) of the items entry at index 1 when example word 1
 * is tapped, and passes enImage1 to PhoneticMain.playAudio as this play's icon.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** Example word 1: plays the word's audio. */
public final class PlayWord1ClickListener implements View.OnClickListener {
    public final PhoneticMain main;

    public PlayWord1ClickListener(PhoneticMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // The other two word icons go back to ic_play_accent, so the two sets of icons use
        // separate idle images.
        main.enImage2.setImageResource(R.drawable.ic_play_accent);
        main.enImage3.setImageResource(R.drawable.ic_play_accent);
        // Index 1 requires at least two items.
        PhoneticMain.playAudio(main, main.items.get(1).audioA, main.items.get(1).textA, main.enImage1);
    }
}
