/*
 * Serves one button of the goBuy screen, and its action depends on that button's label. When
 * codePayButton shows the scan-to-pay caption, it opens Qcodepay with the sale price. Otherwise it
 * opens this app's listing in the device's app market.
 */
package com.nordetor.app.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.pay.qcode.Qcodepay;

public final class BuyOrMarketClickListener implements View.OnClickListener {
    public final goBuy goBuy;

    public BuyOrMarketClickListener(goBuy goBuy) {
        this.goBuy = goBuy;
    }

    @Override
    public void onClick(View view) {
        // The label is compared as literal text, so changing the button's caption changes which
        // branch runs.
        if ("扫码支付".equals(this.goBuy.codePayButton.getText().toString())) {
            Intent intent = new Intent(this.goBuy.activity, Qcodepay.class);
            intent.putExtra("saleprice", String.valueOf(this.goBuy.originalPrice));
            this.goBuy.startActivity(intent);
            return;
        }
        // Otherwise open the app's page in the installed app market.
        try {
            Uri parse = Uri.parse("market://details?id=com.nordetor.mjxqyy");
            Intent intent2 = new Intent("android.intent.action.VIEW", parse);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.goBuy.startActivity(intent2);
        } catch (Exception e) {
            Toast.makeText(this.goBuy.activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
