/*
 * Resumes a CustomVideoView once the media player finishes a seek, then clears its seeking flag.
 */
package com.nordetor.player.video;

import android.media.MediaPlayer;

import app.ads.TaggedPreparedListener;

public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final TaggedPreparedListener target;
    public SeekCompleteListener(TaggedPreparedListener listener) {
        this.target = listener;
    }
    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // The wrapped listener's target must be a CustomVideoView, or the casts throw
        // ClassCastException.
        TaggedPreparedListener listener = this.target;
        ((CustomVideoView) listener.target).start();
        ((CustomVideoView) listener.target).seeking = false;
    }
}
