/*
 * Plays the audio file whose path is in the clicked view's tag through the WordBook's shared
 * MediaPlayer, pausing current playback first and remembering the clicked icon so the next click
 * can reset its image level.
 */
package app.wordbook.listener;

import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.danci.WordBook;

import java.io.File;
import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final WordBook wordBook;

    public AudioPlayClickListener(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {

        if (wordBook.mediaPlayer != null) {

            String file_name = ((String)view.getTag());

            File audio_file = new File(file_name);
            // Missing or zero-length files are ignored, leaving current playback and the
            // remembered icon untouched.
            if (audio_file.exists() && audio_file.length() > 0) {

                // 首先暂停正在播放的
                if (wordBook.mediaPlayer.isPlaying()) {
                    // 切换图标
                    wordBook.imageView.setImageLevel(1);
                    wordBook.mediaPlayer.pause();
                }
                // 当前正在播放的(切换图标用)
                wordBook.imageView = (ImageView) view;
                // 播放当前音频
                wordBook.mediaPlayer.reset();
                // reset above returns the player to idle, which setDataSource requires even after
                // a previous track.
                try {
                    wordBook.mediaPlayer.setDataSource(file_name);
                    wordBook.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a load failure start is skipped, because the player was never prepared.
                    return;
                }
                wordBook.mediaPlayer.start();
            }
        }
    }
}
