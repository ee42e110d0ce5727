/*
 * Click handler for the pay-result back button that calls scheduleReturn only when the button
 * shows the fixed failure text and more than 3000 ms have passed since result.lastActionTime.
 */
package alipay;

import android.view.View;

import com.nordetor.mjxqyy.aliapi.Alipayresult;

public final class PayResultRetryListener implements View.OnClickListener {

    public final Alipayresult result;

    public PayResultRetryListener(Alipayresult alipayresult) {
        this.result = alipayresult;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        Alipayresult result = this.result;
        long lastActionTime = currentTime - result.lastActionTime;
        // For example, a click 2500 ms after the last action does nothing, while a click 3500 ms
        // after it calls scheduleReturn(1000).
        if (lastActionTime > 3000 && result.backButton.getText().toString().equals("支付失败，正在返回。如未能返回请点击。")) {
            result.scheduleReturn(1000);
        }
    }
}
