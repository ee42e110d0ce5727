/*
 * Resets empImage1 and empImage2 to the play icon and plays item 3's audioB and textB on
 * empImage3, the same steps as MainPlayAgainClickListener.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** 播放第四项的音频 */
public final class MainReplayClickListener implements View.OnClickListener {
    public final PhoneticMain main;
    public MainReplayClickListener(PhoneticMain main) { this.main = main; }

    @Override public void onClick(View v) {
        main.empImage2.setImageResource(R.drawable.ic_playdd);
        main.empImage1.setImageResource(R.drawable.ic_playdd);
        // Needs at least four items.
        PhoneticMain.playAudio(main, main.items.get(3).audioB, main.items.get(3).textB, main.empImage3);
    }
}
