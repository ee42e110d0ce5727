/*
 * Plays the phonetic audio and text (audioB, textB) of the items entry at index 2 when example
 * word 2's phonetic icon is tapped, and passes empImage2 to PhoneticMain.playAudio as the icon of
 * this play.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** Example word 2, phonetic icon: plays the phonetic audio. */
public final class EmpImage2ClickListener implements View.OnClickListener {
    public final PhoneticMain main;

    public EmpImage2ClickListener(PhoneticMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // Icons 1 and 3 are reset to ic_playdd first, so only the icon handed to playAudio is left
        // untouched.
        main.empImage1.setImageResource(R.drawable.ic_playdd);
        main.empImage3.setImageResource(R.drawable.ic_playdd);
        // Index 2 requires at least three items, or get throws IndexOutOfBoundsException.
        PhoneticMain.playAudio(main, main.items.get(2).audioB, main.items.get(2).textB, main.empImage2);
    }
}
