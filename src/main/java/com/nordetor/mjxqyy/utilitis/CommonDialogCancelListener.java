package com.nordetor.mjxqyy.utilitis;

import android.content.DialogInterface;

import VeldaLix.MultiTypeHolder;

/**
 * The common dialog (MultiTypeHolder kind 13) was cancelled: the AuthListener gets 0, as for the
 * cancel button.
 */
public final class CommonDialogCancelListener implements DialogInterface.OnCancelListener {
    public final MultiTypeHolder holder;

    public CommonDialogCancelListener(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (holder.tertiary != null) {
            ((AuthListener) holder.tertiary).onPayResult(0);
        }
    }
}
