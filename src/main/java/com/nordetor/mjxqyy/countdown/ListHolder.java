package com.nordetor.mjxqyy.countdown;

import android.view.View;

import app.callbacks.CallbackRouter;

/**
 * ReadDialog record button: from the idle state it asks for the microphone (request 9); the grant
 * is handled by CallbackRouter kind 19, which starts the recording.
 */
public final class ListHolder implements View.OnClickListener {
    public final ReadDialog readDialog;

    public ListHolder(ReadDialog readDialog) {
        this.readDialog = readDialog;
    }

    @Override
    public void onClick(View v) {
        ReadDialog dlg = this.readDialog;
        if (dlg.playState != 0 || dlg.recordingActive) {
            return;
        }
        dlg.activity.requestPermission(9, new CallbackRouter(19, this), "android.permission.RECORD_AUDIO");
    }
}
