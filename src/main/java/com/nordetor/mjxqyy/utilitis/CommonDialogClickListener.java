package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.view.View;

import VeldaLix.MultiTypeHolder;

/**
 * The three buttons of the common dialog (MultiTypeHolder kind 13): closes it and tells the
 * AuthListener which button it was, from the button's tag (1 OK, 2 close, 0 cancel).
 */
public final class CommonDialogClickListener implements View.OnClickListener {
    public final MultiTypeHolder holder;

    public CommonDialogClickListener(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.primary).dismiss();
        if (holder.tertiary != null) {
            ((AuthListener) holder.tertiary).onPayResult((Integer) v.getTag());
        }
    }
}
