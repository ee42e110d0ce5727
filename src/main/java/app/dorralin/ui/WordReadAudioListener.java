/*
 * Plays the current word's audio through the page's shared MediaPlayer, from the cache file when
 * present, otherwise streamed through the caching proxy.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbWordRead;

import java.io.File;
import java.io.IOException;

/**
 * Audio icon of the picture-book word reading: plays the word from the cache
 * (videoCacheDir + bookId + "_" + word id), otherwise through the caching proxy.
 */
public final class WordReadAudioListener implements View.OnClickListener {
    public final hbWordRead wordRead;

    public WordReadAudioListener(hbWordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        if (wordRead.mediaPlayer == null) {
            return;
        }
        if (wordRead.mediaPlayer.isPlaying()) {
            wordRead.mediaPlayer.stop();
        }
        try {
            wordRead.mediaPlayer.reset();
            String filePath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + wordRead.currentWord.id;
            File audioFile = new File(filePath);
            // A zero-length file counts as not cached and is streamed again.
            if (audioFile.exists() && audioFile.length() > 0L) {
                wordRead.mediaPlayer.setDataSource(filePath);
            } else {
                // The appended filename parameter makes CacheFileNameGenerator name the cache file
                // bookId_wordId, the same path checked above. So once the proxy has cached the
                // file, later taps play it from disk.
                wordRead.mediaPlayer.setDataSource(MainApp.getProxyServer().getProxyUrl(
                        wordRead.currentWord.audioUrl + "&filename=" + wordRead.currentWord.id));
            }
            wordRead.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Level 0 is set only after prepare succeeded; a failed source leaves the icon as it was.
        wordRead.audioImage.setImageLevel(0);
        wordRead.mediaPlayer.start();
    }
}
