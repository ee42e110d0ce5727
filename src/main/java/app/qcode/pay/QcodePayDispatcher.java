/*
 * Passes payment and dialog outcomes back to one Qcodepay screen. A pay result of 1 saves the
 * advert setting as 1 and then opens the app market. Any other result, and every failure, calls
 * runDelayed(1000). From the dialog, paid == 1 marks the payment as successful and leaves through
 * onBackPressed. Any other value clicks the WeChat and Alipay complete buttons in turn.
 */
package app.qcode.pay;

import com.nordetor.mjxqyy.pay.qcode.Qcodepay;
import com.nordetor.mjxqyy.utilitis.AuthListener;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;

public final class QcodePayDispatcher implements AuthListener, ConfirmDialog.DialogListener {
    public final Qcodepay qcodePay;
    public final int mode;

    public QcodePayDispatcher(Qcodepay qcodepay, int mode) {
        this.mode = mode;
        qcodePay = qcodepay;
    }

    @Override
    public void onPayResult(int state) {
        // Both branches run the same steps, so mode never changes the outcome.
        switch (mode) {
            case 0:
                if (state == 1) {
                    CommonUtils.saveShouldShowAdvert(qcodePay, 1);
                    CommonUtils.openAppMarket(qcodePay);
                } else {
                    qcodePay.runDelayed(1000);
                }
                break;
            default:
                if (state == 1) {
                    CommonUtils.saveShouldShowAdvert(qcodePay, 1);
                    CommonUtils.openAppMarket(qcodePay);
                } else {
                    qcodePay.runDelayed(1000);
                }
                break;
        }
    }


    public void onFailed() {
        switch (mode) {
            case 0:
                qcodePay.runDelayed(1000);
                break;
            default:
                qcodePay.runDelayed(1000);
                break;
        }
    }

    @Override
    public void onDialogResult(int paid, int result) {
        if (paid == 1) {
            // The flag is set before onBackPressed, so it is already true while the screen handles
            // back.
            qcodePay.paySuccess = true;
            qcodePay.onBackPressed();
            return;
        }

        // callOnClick runs each button's attached click listener synchronously, WeChat first and
        // then Alipay.
        qcodePay.wxCompleteButton.callOnClick();
        qcodePay.aliCompleteButton.callOnClick();
    }
}
