/*
 * Handles MediaPlayer errors for a videoMain screen in one of two ways chosen by kind. Kind 0 puts
 * the owner's recording controls back to the no-recording labels and resets the owner's player.
 * Any other kind deletes the file at the video view's path and resets the player that failed.
 */
package com.nordetor.player.video;

import android.media.MediaPlayer;

import java.io.File;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final videoMain owner;

    public VideoErrorListener(videoMain owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0:
                owner.playState = 0;
                owner.playRecordLabel.setText("无录音");
                owner.playRecordIcon.setImageLevel(0);
                owner.recordLabel.setText("点击录音");
                owner.recordIcon.setImageLevel(1);
                owner.mediaPlayer.reset();
                // Returning false tells MediaPlayer the error was not handled, so its completion
                // listener is called as well.
                return false;
            default:
                // Remove the file that failed to play
                File file = new File(owner.videoView.videoPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mp.reset();
                return false;
        }
    }
}
