package app.wechat;

import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

/**
 * Follows a WeChat QR-code sign-in for its dialog: shows the QR image once issued, tells when it
 * was scanned, and at the end closes the dialog and hands the result to the dialog's listener.
 */
public final class QrCodeAuthListener implements OAuthListener {
    public final WxQrLoginDialog loginDialog;

    public QrCodeAuthListener(WxQrLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] imgBuf) {
        loginDialog.progressBar.setVisibility(View.GONE);
        if (imgBuf != null && imgBuf.length > 0) {
            loginDialog.qrImageView.setImageBitmap(BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length));
            loginDialog.titleView.setText("请使用微信扫描二维码登录");
        } else {
            loginDialog.titleView.setText("二维码生成失败，请稍后再试。");
        }
    }

    @Override
    public void onQrcodeScanned() {
        loginDialog.titleView.setText("已扫码，请在微信中确认登录。");
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        loginDialog.errCode = errCode;
        if (loginDialog.dialog.isShowing())
            loginDialog.dialog.dismiss();
        if (loginDialog.listener != null)
            loginDialog.listener.onWechatAuth(errCode, authCode);
    }
}
