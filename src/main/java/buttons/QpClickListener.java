/*
 * The full-screen button of PDMain: pauses the inline video and opens FilmPlayOnActivity with the
 * title, the path and the current position, so playback continues there. Its result comes back
 * under request 11.
 */
package buttons;

import android.content.Intent;
import android.view.View;

import com.nordetor.mjxqyy.pindu.PDMain;
import com.nordetor.player.video.FilmPlayOnActivity;

/** PDMain full-screen button: plays the current letter-group video in FilmPlayOnActivity (request 11). */
public final class QpClickListener implements View.OnClickListener {
    public final PDMain main;

    public QpClickListener(PDMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // Before a video path is known, the tap does nothing.
        if (main.videoPath == null) {
            return;
        }
        main.videoView.pause();
        Intent playVideo = new Intent(main.activity, FilmPlayOnActivity.class);
        playVideo.putExtra("title", main.currentLetter);
        playVideo.putExtra("url", main.videoPath);
        // The position is read after pausing, in milliseconds.
        playVideo.putExtra("time", main.videoView.getCurrentPosition());
        main.startActivityForResult(playVideo, 11);
    }
}
