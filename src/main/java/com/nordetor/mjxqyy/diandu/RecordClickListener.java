/*
 * Handles the record button of a trackFragment. Audio is always stopped first. A fragment already
 * in play mode 10 is switched back to mode 0; otherwise the RECORD_AUDIO permission is requested
 * with a CallbackRouter that refers back to this listener.
 */
package com.nordetor.mjxqyy.diandu;

import android.Manifest;
import android.view.View;

import app.callbacks.CallbackRouter;

public final class RecordClickListener implements View.OnClickListener {
    public final trackFragment fragment;

    public RecordClickListener(trackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.stopAudio();
        if (fragment.playMode == 10) trackFragment.setPlayMode(fragment, 0);
        else
            fragment.activity.requestPermission(9, new CallbackRouter(22, this), Manifest.permission.RECORD_AUDIO);
    }
}
