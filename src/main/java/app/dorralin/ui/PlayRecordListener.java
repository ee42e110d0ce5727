/*
 * Plays the recording whose file path is stored as the tapped view's tag, through the word-reading
 * page's shared MediaPlayer.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.dorralin.hbWordRead;

import java.io.File;
import java.io.IOException;

/**
 * Plays back the pupil's recording of the picture-book word (the path is the view's tag).
 */
public final class PlayRecordListener implements View.OnClickListener {
    public final hbWordRead wordRead;

    public PlayRecordListener(hbWordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        // While clickCount is nonzero, or before the page has a player, the tap does nothing.
        if (wordRead.mediaPlayer == null || wordRead.clickCount != 0) {
            return;
        }
        String path = (String) v.getTag();
        if (path == null || !new File(path).exists()) {
            return;
        }
        if (wordRead.mediaPlayer.isPlaying()) {
            wordRead.mediaPlayer.stop();
        }
        try {
            // reset returns the player to idle so it accepts a new source; prepare runs
            // synchronously. On IOException the player is left unstarted and the icon untouched.
            wordRead.mediaPlayer.reset();
            wordRead.mediaPlayer.setDataSource(path);
            wordRead.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        wordRead.playRecordImage.setImageLevel(0);
        wordRead.mediaPlayer.start();
    }
}
