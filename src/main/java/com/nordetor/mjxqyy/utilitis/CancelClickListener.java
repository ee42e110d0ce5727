package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.view.View;

import adapters.TaskDispatcher;
import app.core.MultiHolder;

/**
 * Cancel of the update dialog (MultiHolder kind 4): closes it and goes on without updating (or
 * leaves, when the update is required).
 */
public final class CancelClickListener implements View.OnClickListener {
    public final MultiHolder holder;

    public CancelClickListener(MultiHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.payload).dismiss();
        ((TaskDispatcher) holder.helper).startDownloadOrExit(false);
    }
}
