/*
 * Hands the letter video over to FilmPlayOnActivity. The inline videoView is paused, and its
 * position in milliseconds is passed as "time" along with the title and url. The request uses code
 * 11 so the result can be matched in LetterInduction.
 */
package adapter;

import android.content.Intent;
import android.view.View;

import com.nordetor.mjxqyy.letter.LetterInduction;
import com.nordetor.player.video.FilmPlayOnActivity;

public final class VideoOpenClickListener implements View.OnClickListener {
    public final LetterInduction activity;

    public VideoOpenClickListener(LetterInduction activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.videoView.pause();
        Intent playVideo = new Intent(activity.activity, FilmPlayOnActivity.class);
        playVideo.putExtra("title", activity.currentLetter);
        playVideo.putExtra("url", activity.videoPath);
        playVideo.putExtra("time", activity.videoView.getCurrentPosition());
        activity.startActivityForResult(playVideo, 11);
    }
}
