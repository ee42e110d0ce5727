/*
 * Plays the word audio and text (audioA, textA) of the items entry at index 3 when example word 3
 * is tapped, and passes enImage3 to PhoneticMain.playAudio.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** Example word 3: plays the word's audio. */
public final class PlayWord3ClickListener implements View.OnClickListener {
    public final PhoneticMain main;

    public PlayWord3ClickListener(PhoneticMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // Icons 1 and 2 are reset to ic_play_accent before playing.
        main.enImage1.setImageResource(R.drawable.ic_play_accent);
        main.enImage2.setImageResource(R.drawable.ic_play_accent);
        // Index 3 means items needs at least four entries, or get throws
        // IndexOutOfBoundsException.
        PhoneticMain.playAudio(main, main.items.get(3).audioA, main.items.get(3).textA, main.enImage3);
    }
}
