package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.view.View;

import app.core.MultiHolder;

/**
 * OK of the countdown notice (MultiHolder kind 3, enabled after 8 s): closes it and tells the
 * DialogListener.
 */
public final class UnitInfo implements View.OnClickListener {
    public final MultiHolder holder;

    public UnitInfo(MultiHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.payload).dismiss();
        if (holder.owner != null) {
            ((DialogListener) holder.owner).onDialogDismissed();
        }
    }
}
