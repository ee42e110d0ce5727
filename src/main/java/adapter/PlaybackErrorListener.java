/*
 * On a video playback error, deletes the file behind brushVideo (mode 0) or wordVideo (any other
 * mode) and resets the player.
 */
package adapter;

import android.media.MediaPlayer;

import com.nordetor.mjxqyy.letter.LetterMain;

import java.io.File;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final int mode;
    public final LetterMain letter;

    public PlaybackErrorListener(LetterMain main, int mode) {
        this.mode = mode;
        letter = main;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (mode) {
            case 0: {
                File file = new File(letter.brushVideo.videoPath);
                // Only a regular, existing file is deleted; a directory at that path is left
                // alone.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mp.reset();
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the OnCompletionListener.
                return false;
            }
            default: {
                File file = new File(letter.wordVideo.videoPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mp.reset();
            }
        }
        return false;
    }
}
