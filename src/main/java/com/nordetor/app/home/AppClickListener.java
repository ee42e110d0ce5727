package com.nordetor.app.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * A tap on a row of the app market opens the app's download page in the browser.
 */
public final class AppClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeItem app = (HomeItem) parent.getItemAtPosition(position);
        if (app == null || app.url == null || app.url.length() <= 3)
            return;
        try {
            parent.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
        } catch (Exception e) {
            Toast.makeText(parent.getContext(), "您的手机没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }
}
