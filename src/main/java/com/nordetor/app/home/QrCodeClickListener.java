/*
 * Enlarges a row's QR code: each tap builds a new focusable popup, centered on the window with a
 * white background, showing the row's drawable. The same listener receives the dismiss callback,
 * where the drawable's size is put back.
 */
package com.nordetor.app.home;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import adapter.MultiTypeListAdapter;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * Shows a market app's download QR code enlarged in a popup, a square of 70% of the shorter screen
 * side. The drawable is shared with the row, so its 72dp bounds are restored on dismiss.
 */
public final class QrCodeClickListener implements View.OnClickListener, PopupWindow.OnDismissListener {
    public final MultiTypeListAdapter host;
    public final Drawable drawable;

    public QrCodeClickListener(MultiTypeListAdapter adapter, Drawable drawable) {
        this.host = adapter;
        this.drawable = drawable;
    }

    @Override
    public void onClick(View v) {
        AppMarket market = (AppMarket) host.host;
        PopupWindow popupWindow = new PopupWindow();
        // On a 1080 by 1920 screen the side is 1080 × 0.7 = 756 pixels, truncated to an int.
        int size = (int) (Math.min(MainApp.screenWidth, MainApp.screenHeight) * 0.7);
        popupWindow.setHeight(size);
        popupWindow.setWidth(size);
        popupWindow.setBackgroundDrawable(new ColorDrawable(market.getResources().getColor(R.color.colorWhite)));
        popupWindow.setFocusable(true);
        View content = View.inflate(market.activity, R.layout.popwindow_bigimg, null);
        ((ImageView) content.findViewById(R.id.ivBigimg)).setImageDrawable(drawable);
        popupWindow.setContentView(content);
        // The popup is focusable and has a background, so a touch outside or Back closes it and
        // onDismiss then runs.
        popupWindow.setOnDismissListener(this);
        popupWindow.showAtLocation(market.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onDismiss() {
        // If the adapter's host is not an AppMarket the bounds become 0 by 0, leaving the drawable
        // with no size.
        int size = host.host instanceof AppMarket ? ((AppMarket) host.host).getResources().getDimensionPixelSize(R.dimen.App_size_dp72) : 0;
        drawable.setBounds(0, 0, size, size);
    }
}
