/*
 * Plays the current hbWordWrite track through that page's shared MediaPlayer when clicked. It
 * prefers a cached file and otherwise streams the track through the app's proxy server.
 */
package app.dorralin.ui;

import android.media.MediaPlayer;
import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;

import java.io.File;
import java.io.IOException;

/**
 * Audio play click listener.
 */
public final class PlayAudioListener implements View.OnClickListener {
    public final hbWordWrite wordWrite;

    /**
     * Constructor.
     *
     * @param wordWrite hbWordWrite instance
     */
    public PlayAudioListener(hbWordWrite wordWrite) {
        this.wordWrite = wordWrite;
    }

    @Override
    public void onClick(View v) {
        // A null player, or one that is already playing, ignores the click, so repeated taps don't
        // restart the audio.
        if (wordWrite.mediaPlayer != null && !wordWrite.mediaPlayer.isPlaying()) {
            wordWrite.mediaPlayer.reset();
            try {
                // The cache name joins bookId and track id with an underscore, e.g. book 12 and
                // track 5 give videoCacheDir + "12_5".
                String cacheFilePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_"
                        + wordWrite.track.id;
                File cacheFile = new File(cacheFilePath);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    wordWrite.mediaPlayer.setDataSource(cacheFilePath);
                } else {
                    // The track id is appended to audioUrl as a filename parameter, joined with &
                    // rather than ?.
                    String proxyUrl = MainApp.getProxyServer().getProxyUrl(
                            wordWrite.track.audioUrl + "&filename=" + wordWrite.track.id);
                    wordWrite.mediaPlayer.setDataSource(proxyUrl);
                }
                wordWrite.mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // If setting the source or prepare fails, the stack trace is printed and start is
                // skipped.
                return;
            }
            wordWrite.mediaPlayer.start();
        }
    }
}
