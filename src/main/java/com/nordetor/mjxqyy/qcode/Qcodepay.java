/*
 * Payment screen that shows two QR codes, one per payment service, for the current book at the
 * sale price passed in the launching intent. onCreate sends two code requests in parallel, and
 * onRequestResult draws each code when its answer arrives and keeps that trade number. Pressing a
 * service's confirm button places the trade number in MainApp.payInfo and sends a trade query with
 * id 9 or 12. A success answer changes the button text, may show a confirm dialog, and returns to
 * the Advert screen after closing all tracked activities. Button text doubles as state: a confirm
 * listener queries only while the initial text is shown, and otherwise just returns.
 */
package com.nordetor.mjxqyy.qcode;

import common.app.core.feature.tools.BitmapHelper;
import common.app.core.base.ConfirmDialog;
import common.app.core.base.RequestSender;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseActivity;

import java.util.HashMap;

import org.json.JSONArray;

public class Qcodepay extends BaseActivity {

    public Button wxCompleteButton;
    public Button aliCompleteButton;
    public ImageView wxCodeImage;
    public ImageView aliCodeImage;
    public TextView wxCodeText;
    public TextView aliCodeText;

    public static final int zero = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcodepay);

        String saleprice = getIntent().getStringExtra("saleprice");

        {
            // The two senders run independently, so their answers can arrive in either order; each
            // one is handled by its own case in onRequestResult.
            RequestSender rsender = new RequestSender(Qcodepay.this);

            HashMap<String, String> params = new HashMap<String, String>();
            // 47 matches the case in onRequestResult that draws this service's code; the second
            // request uses 48.
            params.put("funcid", String.valueOf(47));
            params.put("bookid", MainApp.bookInfo.m_BookID);
            params.put("marketid", "A");
            params.put("saleprice", saleprice);
            params.put("deviceid", MainApp.deviceId);
            rsender.setParams(params);

            rsender.requestType = 1;
            rsender.url = "https://app.studyapp.example/v3/WXpay/getpaycode";
            rsender.executeOnExecutor(RequestSender.EXECUTOR);
        }

        {
            RequestSender rsender = new RequestSender(Qcodepay.this);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("funcid", String.valueOf(48));
            params.put("bookid", MainApp.bookInfo.m_BookID);
            params.put("marketid", "A");
            params.put("saleprice", saleprice);
            params.put("deviceid", MainApp.deviceId);
            rsender.setParams(params);

            rsender.requestType = 1;
            rsender.url = "https://app.studyapp.example/v3/ALIpay/getpaycode";
            rsender.executeOnExecutor(RequestSender.EXECUTOR);
        }

        wxCodeImage = findViewById(R.id.ivWXCode);
        aliCodeImage = findViewById(R.id.ivALICode);

        wxCompleteButton = findViewById(R.id.btWXComplete);
        aliCompleteButton = findViewById(R.id.btAliComplete);

        wxCodeText = findViewById(R.id.tvWXCode);
        aliCodeText = findViewById(R.id.tvALICode);

        wxCompleteButton.setText("完成支付后请点击确认");
        wxCompleteButton.setOnClickListener(new WxCompleteListener());

        aliCompleteButton.setText("完成支付后请点击确认");
        aliCompleteButton.setOnClickListener(new AliCompleteListener());

        // Images stay hidden, with a "generating" text, until a successful answer draws the code.
        wxCodeImage.setVisibility(View.INVISIBLE);
        aliCodeImage.setVisibility(View.INVISIBLE);

        wxCodeText.setText("正在生成付款码");
        aliCodeText.setText("正在生成付款码");
    }

    /**
     * Empty until the matching code answer arrives; the confirm listeners send no query while it
     * is null or empty.
     */
    public String wxTradeNo;
    public String aliTradeNo;

    @Override
    public void onRequestResult(int requestid, String msg, JSONArray response, String jsonString, byte[] binary)
    {
        int result;
        String text, qrcode;
        Bitmap mQrbit;

        // Both success dialogs use OK and cancel buttons.
        ConfirmDialog.DialogButtons buttons = ConfirmDialog.DialogButtons.OK_CANCEL;

        switch (requestid) {
            case 48:
                // The answer array holds the result code, a status text, the trade number and the
                // QR content, in that order. optInt and optString return the given defaults for
                // missing entries, so a short array yields -1 and fails the check below.
                result = response.optInt(0, -1);
                text = response.optString(1, "");
                aliTradeNo = response.optString(2, "");
                qrcode = response.optString(3, "");
                // On failure the trade number is still stored, but the image stays hidden and the
                // "generating" text remains.
                if (result != 0 || !text.equalsIgnoreCase("success"))
                    return;

                Bitmap mIcon = BitmapHelper.loadBitmap(this,
                        R.drawable.ic_alig, 400, 400, true);

                // The service icon is passed with factor 0.2, together with black foreground and
                // transparent background colors; the same call is used for the other service.
                mQrbit = BitmapHelper.createQrCode(qrcode,400,400,
                        "UTF-8","H", "1",
                        getResources().getColor(R.color.colorBlack),
                        getResources().getColor(android.R.color.transparent),
                        mIcon, 0.2f);
                aliCodeImage.setImageBitmap(mQrbit);
                aliCodeImage.setVisibility(View.VISIBLE);
                aliCodeText.setText("支付宝扫码付款");
                break;

            case 47:
                result = response.optInt(0, -1);
                text = response.optString(1, "");
                wxTradeNo = response.optString(2, "");
                qrcode = response.optString(3, "");
                if (result != 0 || !text.equalsIgnoreCase("success"))
                    return;

                Bitmap wIcon = BitmapHelper.loadBitmap(this,
                        R.drawable.ic_wechatg, 400, 400, true);

                mQrbit = BitmapHelper.createQrCode(qrcode,400,400,
                        "UTF-8","H", "1",
                        getResources().getColor(R.color.colorBlack),
                        getResources().getColor(android.R.color.transparent),
                        wIcon, 0.2f);
                wxCodeImage.setImageBitmap(mQrbit);
                wxCodeImage.setVisibility(View.VISIBLE);
                wxCodeText.setText("微信扫码付款");
                break;

            // The answer holds the status, a popup flag, a title and a message. Only the exact
            // string SUCCESS counts here, while case 12 also accepts TRADE_SUCCESS and
            // TRADE_FINISHED.
            case 9: {
                String paramString = response.optString(0, "");
                int popup = response.optInt(1, 0);
                String title = response.optString(2, "");
                String message = response.optString(3, "");

                if (paramString.equals("SUCCESS")) {
                    wxCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    // The dialog is shown only when the popup flag is 1 and both title and message
                    // are non-empty; otherwise the screen returns after one second.
                    if (popup == 1 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                        ConfirmDialog dialog = new ConfirmDialog(this, title, message,
                                buttons, new ConfirmDialog.DialogListener() {
                            @Override
                            public void onButtonClick(Dialog d, int whichButton, Object param) {
                                // Button 1 stores pay state 1 and applies it. Any other button, or
                                // a cancel, returns to Advert after one second. Because the state
                                // is stored, onResume also returns if the activity comes back to
                                // the front.
                                if (whichButton == 1) {
                                    BitmapHelper.setPayState(Qcodepay.this, 1);
                                    BitmapHelper.applyPayState(Qcodepay.this);
                                } else {
                                    Qcodepay.this.returnToAdvert(1000);
                                }
                            }

                            @Override
                            public void onItemSelect(Dialog dialog, int whichButton, Object param) {

                            }

                            @Override
                            public void onCancel(Dialog d, Object param) {
                                Qcodepay.this.returnToAdvert(1000);
                            }
                        }, false, true, null);

                        dialog.show();
                    } else {
                        returnToAdvert(1000);
                    }
                } else {
                    // The new text differs from the initial one, so the next click returns to
                    // Advert instead of querying again.
                    this.wxCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
                }
                break;
            }

            case 12: {
                String paramString = response.optString(0, "");
                int popup = response.optInt(1, 0);
                String title = response.optString(2, "");
                String message = response.optString(3, "");

                if (paramString.equals("TRADE_SUCCESS") ||
                        paramString.equals("TRADE_FINISHED") ||
                            paramString.equals("SUCCESS")) {
                    aliCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    if (popup == 1 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                        ConfirmDialog dialog = new ConfirmDialog(this, title, message,
                                buttons, new ConfirmDialog.DialogListener() {
                            @Override
                            public void onButtonClick(Dialog d, int whichButton, Object param) {
                                if (whichButton == 1) {
                                    BitmapHelper.setPayState(Qcodepay.this, 1);
                                    BitmapHelper.applyPayState(Qcodepay.this);
                                } else {
                                    Qcodepay.this.returnToAdvert(1000);
                                }
                            }

                            @Override
                            public void onItemSelect(Dialog d, int whichButton, Object param) {

                            }

                            @Override
                            public void onCancel(Dialog d, Object param) {
                                Qcodepay.this.returnToAdvert(1000);
                            }
                        }, false, true, null);

                        dialog.show();
                    } else {
                        returnToAdvert(1000);
                    }
                } else {
                    this.aliCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
                }
                break;
            }
        }
    }

    /**
     * Waits delayTime milliseconds on a Handler bound to the calling thread's looper, then
     * finishes every activity tracked by MainApp.activityManager and starts Advert with hasadv set
     * to 0.
     */
    public final void returnToAdvert(int delayTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainApp.activityManager.finishAll();

                Intent intent = new Intent(getApplicationContext(), Advert.class);
                intent.putExtra("hasadv", 0);
                Qcodepay.this.startActivity(intent);
            }
        }, delayTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once pay state 1 has been stored by a dialog's first button, returning to this screen
        // leaves it after half a second.
        if (BitmapHelper.getPayState(this) == 1) {
            returnToAdvert(500);
        }
    }

    public class WxCompleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn = (Button)v;
            // The initial text means no trade query has succeeded or failed yet; any other text,
            // whether success or failure, sends the user back.
            if (btn.getText().toString().equals("完成支付后请点击确认")) {
                if (wxTradeNo != null && wxTradeNo.length() > 0) {
                    // The trade number is put in the shared payInfo before the query with id 9 is
                    // sent, whose answer is handled by case 9.
                    MainApp.payInfo.m_CurTradeNo = wxTradeNo;

                    new RequestSender(Qcodepay.this).queryWxPayTrade(String.valueOf(9));
                }
            }
            else {
                Qcodepay.this.returnToAdvert(500);
            }
        }
    }

    public class AliCompleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn = (Button)v;
            // Same flow as the other listener, using the Alipay trade number and query id 12,
            // whose answer case 12 handles.
            if (btn.getText().toString().equals("完成支付后请点击确认")) {
                if (aliTradeNo != null && aliTradeNo.length() > 0) {
                    MainApp.payInfo.m_CurTradeNo = aliTradeNo;

                    new RequestSender(Qcodepay.this).queryAliPayTrade(String.valueOf(12));
                }
            }
            else {
                Qcodepay.this.returnToAdvert(500);
            }
        }
    }
}
