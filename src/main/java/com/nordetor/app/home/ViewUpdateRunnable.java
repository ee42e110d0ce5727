/*
 * Applies CommonUtils.autoSizeButtonText to one of goBuy's three payment buttons, chosen by index:
 * 0 the WeChat button, 1 the Alipay button, and any other value the code-pay button.
 */
package com.nordetor.app.home;

import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class ViewUpdateRunnable implements Runnable {
    public final int index;
    public final goBuy buy;

    public ViewUpdateRunnable(goBuy buy, int i) {
        this.index = i;
        this.buy = buy;
    }

    @Override
    public final void run() {
        switch (index) {
            case 0:
                CommonUtils.autoSizeButtonText(buy.wxPayButton);
                break;
            case 1:
                CommonUtils.autoSizeButtonText(buy.aliPayButton);
                break;
            default:
                CommonUtils.autoSizeButtonText(buy.codePayButton);
                break;
        }
    }
}
