package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.view.View;

import adapters.TaskDispatcher;
import app.core.MultiHolder;

/**
 * OK of the update dialog (MultiHolder kind 4): closes it and starts downloading the new version.
 */
public final class OkClickListener implements View.OnClickListener {
    public final MultiHolder holder;

    public OkClickListener(MultiHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.payload).dismiss();
        ((TaskDispatcher) holder.helper).startDownloadOrExit(true);
    }
}
