package app.wechat;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

/**
 * Receives the outcome of a WeChat QR-code sign-in: the error code and, on success, the auth
 * code.
 */
public interface WechatAuthListener {
    void onWechatAuth(OAuthErrCode code, String authCode);
}
