/*
 * MediaPlayer error handler whose behaviour is chosen by errorType. Type 0 returns rhymeMain to
 * playState 0, resets the recording and playback labels and icon levels, and resets audioPlayer.
 * Any other type deletes the file at videoView.videoPath if it exists, then resets the failing
 * player.
 */
package prineRio;

import android.media.MediaPlayer;

import com.nordetor.mjxqyy.rhyme.rhymeMain;

import java.io.File;

public final class RecordErrorListener implements MediaPlayer.OnErrorListener {

    public final int errorType;
    public final rhymeMain rhyme;

    public RecordErrorListener(rhymeMain rhymeMain, int i) {
        this.errorType = i;
        this.rhyme = rhymeMain;
    }

    @Override
    public final boolean onError(MediaPlayer player, int i, int i2) {
        switch (errorType) {
            case 0: {
                rhymeMain rhyme = this.rhyme;
                rhyme.playState = 0;
                rhyme.playRecordText.setText("无录音");
                rhyme.playRecordIcon.setImageLevel(0);
                rhyme.recordLabel.setText("点击录音");
                rhyme.recordIcon.setImageLevel(1);
                rhyme.audioPlayer.reset();
                break;
            }
            default: {
                File file = new File(rhyme.videoView.videoPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }

                player.reset();
            }
        }

        // Returning false tells MediaPlayer the error was not handled, so its completion listener
        // is called next.
        return false;
    }
}
