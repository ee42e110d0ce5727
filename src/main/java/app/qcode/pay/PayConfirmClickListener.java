/*
 * Handles taps on a pay button according to its label. When the label is the confirm-after-paying
 * prompt and the pay view holds a non-empty Alipay code, it copies that code into the shared trade
 * number and starts an Alipay order query. Any other label calls runDelayed(500).
 */
package app.qcode.pay;

import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.pay.qcode.Qcodepay;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class PayConfirmClickListener implements View.OnClickListener {
    public final Qcodepay payView;

    public PayConfirmClickListener(Qcodepay payView) {

        this.payView = payView;
    }

    @Override
    public void onClick(View v) {
        // Throws ClassCastException unless the tapped view is a Button.
        String cmd = ((Button) v).getText().toString();
        if (cmd.equals("完成支付后请点击确认")) {
            if (this.payView.aliPayCode != null && this.payView.aliPayCode.length() > 0) {
                MainApp.settings.tradeNo = this.payView.aliPayCode;
                (new HttpPostTask(this.payView)).queryAlipayOrder(String.valueOf(12));
            }
        } else {
            this.payView.runDelayed(500);
        }
    }
}
