/*
 * Handles a tap on the WeChat Pay purchase button of a goBuy screen. When MainApp.adManager.loaded
 * is set it only shows a toast saying the book was already bought. Otherwise it posts a pay
 * request for the current book and price on HttpPostTask's shared cached executor.
 */
package com.nordetor.app.home;

import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.util.HashMap;

public final class WeChatPayClickListener implements View.OnClickListener {
    public final goBuy goBuy;

    public WeChatPayClickListener(goBuy ebooks) {
        this.goBuy = ebooks;
    }

    @Override
    public void onClick(View view) {
        // The global loaded flag acts as the already-purchased check, so a set flag means no
        // request is sent.
        if (MainApp.adManager.loaded) {
            Toast.makeText(this.goBuy.activity, "本用户已经购买此书，请勿重复购买。", Toast.LENGTH_SHORT).show();
        } else {
            HttpPostTask task = new HttpPostTask(this.goBuy.activity);
            // The request uses funcid 6 with marketid A; the book id comes from global state and
            // the sale price from the goBuy screen.
            HashMap build = app.core.RequestParams.newParams("funcid", String.valueOf(6), "marketid", "A");
            build.put("bookid", String.valueOf(MainApp.adManager.bookId));
            build.put("saleprice", String.valueOf(this.goBuy.originalPrice));
            build.put("deviceid", MainApp.getDeviceUniqueId());
            build.put("mobileinfo", CommonUtils.getDeviceInfo());
            task.addCommonParams(build);
            task.requestMode = 1;
            task.url = "https://app.readerhost.example/v3/WXpay/wxreqpay";
            task.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
        }
    }
}
