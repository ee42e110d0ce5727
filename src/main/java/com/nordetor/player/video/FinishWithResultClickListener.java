/*
 * Closes FilmPlayOnActivity and hands the video's current playback position back to the activity
 * that started it.
 */
package com.nordetor.player.video;

import android.content.Intent;
import android.view.View;

public final class FinishWithResultClickListener implements View.OnClickListener {
    public final FilmPlayOnActivity activity;
    public FinishWithResultClickListener(FilmPlayOnActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        FilmPlayOnActivity activity = this.activity;
        Intent intent = new Intent();
        int pos = activity.videoView.getCurrentPosition();
        intent.putExtra("result", pos);
        // The position is passed both as the result code and as the "result" extra, so the caller
        // can read it from either.
        activity.setResult(pos, intent);
        activity.finish();
    }
}
