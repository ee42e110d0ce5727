/*
 * Does the same as the phonetic icon listener of example word 1 when its phonetic text is tapped:
 * it plays audioB and textB of items index 1 and passes empImage1, not the tapped text, to
 * playAudio.
 */
package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** Example word 1, phonetic text: plays the phonetic audio. */
public final class EmpText1ClickListener implements View.OnClickListener {
    public final PhoneticMain main;

    public EmpText1ClickListener(PhoneticMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // The sibling phonetic icons 2 and 3 are reset to ic_playdd before playing, whichever view
        // was tapped.
        main.empImage2.setImageResource(R.drawable.ic_playdd);
        main.empImage3.setImageResource(R.drawable.ic_playdd);
        // Needs at least two items, since index 1 is read.
        PhoneticMain.playAudio(main, main.items.get(1).audioB, main.items.get(1).textB, main.empImage1);
    }
}
