/*
 * Reacts to MediaPlayer info events for several screens, with kind choosing what the shared owner
 * field is cast to and how to respond. The image kinds hide a placeholder image once video starts
 * rendering; the video-view kind toggles a loading spinner around buffering.
 */
package app.ads;

import android.media.MediaPlayer;
import android.view.View;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.app.home.Dictionary;
import com.nordetor.player.video.CustomVideoView;
import com.nordetor.app.word.WordMainPreparedListener;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final Object owner;
    public final int kind;

    public MediaInfoListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int i, int i2) {
        switch (this.kind) {
            case 0:
                boolean z = false;
                // Info code 3 is MEDIA_INFO_VIDEO_RENDERING_START; returning true marks the event
                // handled, false lets it pass on.
                if (i == 3) {
                    ((Advert) ((TaggedPreparedListener) owner).target).adImageView.setVisibility(View.GONE);
                    return true;
                }
                return z;
            case 1:
                Dictionary dictionary = (Dictionary) ((TaggedPreparedListener) owner).target;
                // Does nothing once the dictionary screen is destroyed, so a late event never
                // touches its views.
                if (dictionary.destroyed || i != 3) {
                    return false;
                }
                dictionary.wordImage.setVisibility(View.GONE);
                return true;
            case 2:
                CustomVideoView customVideoView = (CustomVideoView) this.owner;
                // 701 and 702 are buffering start and end; the spinner hides on end only if
                // playback has resumed, and a missing spinner is skipped.
                if (i == 701) {
                    View view = customVideoView.progressBar;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else if (i == 702 && mediaPlayer.isPlaying()) {
                    View view2 = customVideoView.progressBar;
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                }
                return true;
            default:
                boolean z2 = false;
                if (i == 3) {
                    ((WordMainPreparedListener) owner).main.wordImage.setVisibility(View.GONE);
                    return true;
                }
                return z2;
        }
    }
}
