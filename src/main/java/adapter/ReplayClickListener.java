/*
 * Plays back the recording at path through LetterMain's recordPlayer when the screen is idle and
 * the file exists, setting lastIndex to 3 while it plays.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class ReplayClickListener implements View.OnClickListener {
    public final LetterMain letter;
    public final String path;

    public ReplayClickListener(LetterMain main, String path) {
        letter = main;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        LetterMain letterMain = letter;
        if (letterMain.lastIndex != 0 || letterMain.recordPlayer == null)
            return;
        String audio = path;
        if (!(new File(audio).exists())) {
            return;
        }
        // lastIndex 3 blocks recording and further replays until it is set back to 0, as
        // MediaCompletionListener kind 0 does.
        letterMain.lastIndex = 3;
        if (letterMain.recordPlayer.isPlaying()) {
            letterMain.recordPlayer.stop();
        }
        try {
            letterMain.recordPlayer.reset();
            letterMain.recordPlayer.setDataSource(audio);
            letterMain.recordPlayer.prepare();
        } catch (IOException e) {
            letterMain.recordButton.setImageResource(R.drawable.ic_record);
            BaseFragment.resetPlayIcon(letterMain.playRecordButton);
            letterMain.unusedFlag = true;
            letterMain.lastIndex = 0;
            String text = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", letterMain.index);
            letterMain.recordText.setText(text);
            return;
        }
        // The play icon switches to level 0 only once prepare has succeeded.
        letterMain.playRecordButton.setImageLevel(0);
        letterMain.recordPlayer.start();
    }
}
