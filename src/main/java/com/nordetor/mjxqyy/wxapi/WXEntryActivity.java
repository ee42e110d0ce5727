package com.nordetor.mjxqyy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordetor.mjxqyy.application.MainApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in and share entry. Started by the app (login chooser, request code 12) it asks
 * WeChat to authorise; WeChat calls it back with the answer, which is passed on as the activity
 * result: RESULT_OK with extra "code" when signed in, RESULT_CANCELED otherwise (also when
 * WeChat is missing).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MainApp.pendingMessage, false);
        if (api.handleIntent(getIntent(), this))
            return;
        // Started by the app: request the sign-in.
        api.registerApp(MainApp.pendingMessage);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = MainApp.settings.loginTag;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
    }

    @Override
    public final void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent data = new Intent();
            data.putExtra("code", ((SendAuth.Resp) resp).code);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
