/*
 * Plays back the user's recording in a ClickTextDialog. It acts only when recordMode is on,
 * playState is 0 and the file from buildAudioPath(3) exists. It then swaps the play-record and
 * stop icons and restarts completionPlayer on that file.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import com.nordetor.mjxqyy.R;

import app.core.RequestParams;

import java.io.IOException;

public final class PlayRecordClickListener implements View.OnClickListener {
    public final ClickTextDialog owner;

    public PlayRecordClickListener(ClickTextDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ClickTextDialog ddl = owner;
        // Taps are ignored once the hosting activity is finishing.
        if (ddl.activity.isFinishing()) return;

        if (ddl.recordMode && ddl.playState == 0) {
            String path = ddl.buildAudioPath(3);
            if (RequestParams.fileExists(path)) {
                ddl.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
                ddl.stopButton.setImageResource(R.drawable.ic_stop);
                try {
                    // playState is set to 3 before playback starts, so a second tap fails the
                    // playState 0 test and is ignored.
                    ddl.playState = 3;
                    ddl.completionPlayer.reset();
                    ddl.completionPlayer.setDataSource(path);
                    ddl.completionPlayer.prepare();
                    ddl.completionPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
