/*
 * Plays the current exercise item's audio through the exercise's own MediaPlayer. A cached file
 * named videoCacheDir + bookId + "_" + fileName is used when it exists and is non-empty. Otherwise
 * the source is a proxy URL built from the item's url with "&filename=" and the file name
 * appended. The player is made on the first tap and reset on later ones, then prepared
 * asynchronously with prepared, completion and error listeners that are each given playView.
 */
package listeners;

import android.media.MediaPlayer;
import android.view.View;

import adapter.MediaCompletionListener;
import app.phonetic.listeners.ImageStatePreparedListener;
import app.phonetic.listeners.PlayErrorListener;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;

import java.io.File;
import java.io.IOException;

/** 练一练 play button: plays the question's audio, from the cache when it is there, else through the proxy. */
public final class WxUserInfo implements View.OnClickListener {
    public final PhoneticExercise exercise;

    public WxUserInfo(PhoneticExercise exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        PhoneticExercise fg = this.exercise;
        // The cache name joins the book id and the item's file name, so the same file name under
        // two books maps to two cache files.
        String path = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + fg.currentItem.fileName;
        File file = new File(path);
        // A file of length 0 counts as missing, so an empty cache entry also falls back to the
        // proxy URL.
        if (!file.exists() || file.length() <= 0) {
            path = MainApp.getProxyServer().getProxyUrl(fg.currentItem.url + "&filename=" + fg.currentItem.fileName);
        }
        if (fg.mediaPlayer == null) {
            fg.mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to its idle state, which setDataSource requires;
            // without it, a second tap would throw IllegalStateException.
            fg.mediaPlayer.reset();
        }
        try {
            fg.mediaPlayer.setDataSource(path);
            fg.mediaPlayer.prepareAsync();
            fg.mediaPlayer.setOnPreparedListener(new ImageStatePreparedListener(fg.playView, 0));
            fg.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(fg, fg.playView, 6));
            fg.mediaPlayer.setOnErrorListener(new PlayErrorListener(fg, fg.playView, 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
