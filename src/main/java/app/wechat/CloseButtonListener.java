package app.wechat;

import android.view.View;

/**
 * The close button of the WeChat QR-code sign-in: stops the sign-in and closes the dialog.
 */
public final class CloseButtonListener implements View.OnClickListener {
    public final WxQrLoginDialog loginDialog;

    public CloseButtonListener(WxQrLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onClick(View v) {
        loginDialog.oAuth.stopAuth();
        if (loginDialog.dialog.isShowing())
            loginDialog.dialog.dismiss();
    }
}
