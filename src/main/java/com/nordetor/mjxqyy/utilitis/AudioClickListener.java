package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.view.View;

import app.core.MultiHolder;

/**
 * Cancel of the countdown notice (MultiHolder kind 3): closes it and tells the DialogListener to
 * leave.
 */
public final class AudioClickListener implements View.OnClickListener {
    public final MultiHolder holder;

    public AudioClickListener(MultiHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.payload).dismiss();
        if (holder.owner != null) {
            ((DialogListener) holder.owner).onExit();
        }
    }
}
