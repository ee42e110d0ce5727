/*
 * Prepared listener for LetterMain's media, with the behaviour chosen by mode. Mode 0 readies
 * wordVideo, mode 1 marks the clicked word icon, and any other mode readies brushVideo.
 */
package adapter;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.letter.LetterMain;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    public final LetterMain letter;

    public MediaPreparedListener(LetterMain main, int mode) {
        this.mode = mode;
        letter = main;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (mode) {
            case 0: {
                // The video is set to play once and fit its view, then started and paused at once.
                // It stays prepared until a later start(), such as PlayDemoClickListener's for
                // brushVideo.
                mp.setLooping(false);
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                LetterMain main = letter;
                main.wordVideo.start();
                main.wordVideo.requestFocus();
                main.wordVideo.pause();
                return;
            }
            case 1: {
                LetterMain main = letter;
                // wordId names the icon last clicked in LetterAudioClickListener. Level 0 is set
                // here, and level 1 is set there when that playback is stopped.
                View view = main.rootView.findViewById(main.wordId);
                if (view instanceof ImageView) {
                    ImageView iv = (ImageView) (view);
                    iv.setImageLevel(0);
                }
                return;
            }
            default: {
                mp.setLooping(false);
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                LetterMain main = letter;
                main.brushVideo.start();
                main.brushVideo.requestFocus();
                main.brushVideo.pause();
            }
        }
    }
}
