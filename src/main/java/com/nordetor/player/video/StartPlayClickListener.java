/*
 * Opens FilmPlayOnActivity for the current video with its title and path, and also the current
 * position once playback has moved, expecting a result under request code 11.
 */
package com.nordetor.player.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

public final class StartPlayClickListener implements View.OnClickListener {
    public final videoMain main;
    public final String title;
    public StartPlayClickListener(videoMain main, String title) {
        this.main = main;
        this.title = title;
    }
    @Override
    public void onClick(View v) {
        videoMain main = this.main;
        // resultChecked blocks a second launch once one has been made. It is set only when a
        // launch happens, so an empty path leaves it false.
        if (main.resultChecked) return;
        if (!TextUtils.isEmpty(main.videoView.videoPath)) {
            main.resultChecked = true;
            Intent intent = new Intent(main.activity, FilmPlayOnActivity.class);
            intent.putExtra("title", this.title);
            intent.putExtra("url", main.videoView.videoPath);
            // A position of zero is left out, so "time" is absent when nothing has played.
            if (main.videoView.getCurrentPosition() > 0) {
                intent.putExtra("time", main.videoView.getCurrentPosition());
            }
            main.startActivityForResult(intent, 11);
        }
    }
}
