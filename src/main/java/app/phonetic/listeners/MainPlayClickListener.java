/*
 * Plays item 2's audioA with its textA on enImage2, after setting enImage1 and enImage3 back to
 * the accent play icon.
 */
package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** 播放第三项的音频 */
public final class MainPlayClickListener implements View.OnClickListener {
    public final PhoneticMain main;
    public MainPlayClickListener(PhoneticMain main) { this.main = main; }

    @Override public void onClick(View v) {
        main.enImage1.setImageResource(R.drawable.ic_play_accent);
        main.enImage3.setImageResource(R.drawable.ic_play_accent);
        // items must hold at least three entries, or get(2) throws.
        PhoneticMain.playAudio(main, main.items.get(2).audioA, main.items.get(2).textA, main.enImage2);
    }
}
