package com.nordetor.app.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import adapter.MultiTypeListAdapter;

/**
 * The browser and local-download buttons of a market app row: the button's tag holds the address,
 * which is opened with ACTION_VIEW.
 */
public final class DownloadClickListener implements View.OnClickListener {
    public final MultiTypeListAdapter host;

    public DownloadClickListener(MultiTypeListAdapter adapter) {
        host = adapter;
    }

    @Override
    public void onClick(View v) {
        AppMarket market = (AppMarket) host.host;
        String address = (String) v.getTag();
        if (address == null || address.length() <= 3)
            return;
        try {
            market.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (Exception e) {
            Toast.makeText(market.activity, "您的手机没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
