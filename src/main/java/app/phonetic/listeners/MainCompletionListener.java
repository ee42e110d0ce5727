/*
 * Completion callback for PhoneticMain playback that changes nothing while the fragment is paused.
 */
package app.phonetic.listeners;

import android.media.MediaPlayer;
import android.view.View;

import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** 播放完成回调 */
public final class MainCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int type;
    public final PhoneticMain main;

    public MainCompletionListener(PhoneticMain main, int type) {
        this.type = type; this.main = main;
    }

    @Override public final void onCompletion(MediaPlayer mp) {
        switch (type) {
            // Type 0 only shows the media controller again.
            case 0: if (!main.paused) main.mediaController.show(); break;
            // Any other type also hides the video container and shows the play image and its
            // layout again, putting the screen back in its preview state.
            default: if (!main.paused) {
                main.mediaController.show();
                main.videoContainer.setVisibility(View.GONE);
                main.playImage.setVisibility(View.VISIBLE);
                main.videoRootLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
