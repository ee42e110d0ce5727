package com.nordetor.mjxqyy.utilitis;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.core.MultiHolder;

/**
 * Market button of the update dialog (MultiHolder kind 4): closes it and opens the app market.
 */
public final class MarketClickListener implements View.OnClickListener {
    public final MultiHolder holder;

    public MarketClickListener(MultiHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.payload).dismiss();
        CommonUtils.openAppMarket((Activity) holder.owner);
    }
}
