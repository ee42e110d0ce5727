/*
 * On click, opens the app-store page for the package name held in the clicked view's tag, through
 * the adapter's AppMarket host. If that fails, a toast is shown instead.
 */
package com.nordetor.app.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import adapter.MultiTypeListAdapter;

public final class MarketClickListener implements View.OnClickListener {
    public final MultiTypeListAdapter host;

    public MarketClickListener(MultiTypeListAdapter adapter) {
        host = adapter;
    }

    @Override
    public void onClick(View v) {
        MultiTypeListAdapter adapter = host;
        // The view's tag must be the package name string, which is appended to the market details
        // link.
        String pkg = (String) v.getTag();

        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((AppMarket) adapter.host).startActivity(it);
        } catch (Exception e) {
            Toast.makeText(
                    ((AppMarket) adapter.host).activity,
                    "您的手机没有安装Android应用市场",
                    Toast.LENGTH_SHORT
            ).show();
            e.printStackTrace();
        }
    }
}
