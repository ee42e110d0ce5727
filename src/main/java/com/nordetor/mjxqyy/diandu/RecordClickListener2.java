/*
 * Starts a voice recording for a ClickTextDialog when clicked. It marks the dialog as recording,
 * swaps the button images, and prepares the recorder on a file in the dialog's audio directory. It
 * then starts a countdown of countdown seconds and the recorder.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

import app.core.RequestParams;
import VeldaLix.MultiTypeHolder;

public final class RecordClickListener2 implements View.OnClickListener {

    public final ClickTextDialog owner;

    public RecordClickListener2(ClickTextDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the dialog is idle, so a second tap cannot start another
        // recording.
        if (owner.playState != 0) {
            return;
        }

        owner.playState = 1;
        owner.recordButton.setImageResource(R.drawable.ic_record_u);
        owner.stopButton.setImageResource(R.drawable.ic_stop);
        owner.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
        var fileName = owner.buildAudioPath(0);
        var filePath = RequestParams.buildPath(owner.audioDir, fileName);
        // The shared AudioRecorder.instance is used when the dialog has no recorder yet.
        if (owner.pageInfo == null) {
            owner.pageInfo = AudioRecorder.instance;
        }

        owner.pageInfo.prepare(filePath, new MultiTypeHolder(this, filePath, fileName, 9));
        // countdown is in seconds, so 30 gives a 30000 ms timer; the timer starts before the
        // recorder does.
        owner.mediaInfo = new PageCountDownTimer(owner, owner.countdown * 1000);
        owner.mediaInfo.start();
        owner.pageInfo.start();
    }
}
