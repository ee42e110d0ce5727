package com.nordetor.app.home;

import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.ApiTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.util.HashMap;

/**
 * Sends a WeChat Pay order request, funcid 6, for the current book unless it is already bought.
 */
public final class WeChatPayClickListener implements View.OnClickListener {
    public final goBuy goBuy;

    public WeChatPayClickListener(goBuy ebooks) {
        this.goBuy = ebooks;
    }

    @Override
    public void onClick(View view) {
        // When loaded is true the book counts as bought. Only a toast is shown and no request is
        // sent.
        if (MainApp.adManager.loaded) {
            Toast.makeText(this.goBuy.context, "本用户已经购买此书，请勿重复购买。", Toast.LENGTH_SHORT).show();
        } else {
            ApiTask task = new ApiTask(this.goBuy.context);
            HashMap build = AudioHelper.RequestParams.build("funcid", String.valueOf(6), "marketid", "A");
            build.put("bookid", String.valueOf(MainApp.adManager.bookNumber));
            // The price is sent as the decimal string of originalPrice. The response is not
            // handled in this listener.
            build.put("saleprice", String.valueOf(this.goBuy.originalPrice));
            build.put("deviceid", MainApp.getDeviceId());
            build.put("mobileinfo", CommonUtils.getDeviceInfo());
            task.addCommonParams(build);
            task.requestMode = 1;
            task.url = "https://app.readerhost.example/v3/WXpay/wxreqpay";
            task.executeOnExecutor(ApiTask.cachedExecutor, new String[0]);
        }
    }
}
