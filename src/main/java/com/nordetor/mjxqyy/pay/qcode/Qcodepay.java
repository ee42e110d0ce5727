/*
 * Shows WeChat and Alipay payment QR codes for one sale price and handles the payment confirmation
 * replies. onCreate sends two requests, funcid 47 and 48, each carrying the book id, the saleprice
 * intent extra, a device id and device info. Both images stay invisible behind placeholder text
 * until their replies arrive. onRequestResult draws each QR code once its reply reports success.
 * Replies 9 and 12 update the WeChat and Alipay buttons, set paySuccess, and then either open a
 * MultiTypeHolder dialog or schedule TaskRunner through runDelayed. Until paySuccess is set, back
 * presses open an exit confirmation dialog instead of closing the activity.
 */
package com.nordetor.mjxqyy.pay.qcode;

import app.dispatch.TaskRunner;

import app.qcode.pay.QcodePayDispatcher;
import app.qcode.pay.PayConfirmClickListener;
import app.qcode.pay.PayNotifyClickListener;

import com.nordetor.mjxqyy.utilitis.ParamBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONArray;

public class Qcodepay extends BaseActivity {

    /**
     * Set from index 2 of the 47 and 48 replies even when the status check fails, so either may be
     * an empty string. They are public, and the click listeners receive this activity.
     */
    public String wxPayCode;
    public String aliPayCode;
    public ImageView wxCodeImage;
    public ImageView aliCodeImage;
    public static final int DEFAULT_CODE = 0;
    /**
     * Becomes true on a successful 9 or 12 reply and is never reset in this class. While it is
     * false, onBackPressed shows the exit dialog.
     */
    public boolean paySuccess = false;
    public TextView wxCodeText, aliCodeText;
    public Button wxCompleteButton, aliCompleteButton;
    /**
     * Counts back presses since the last onResume. On the first press it becomes 1, and since 1 <
     * 2 the dialog can't be dismissed by back or an outside touch. From the second press on, it
     * can.
     */
    public int backPressCount=0;


    public void runDelayed(int delay_time_ms) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one. TaskRunner with code 3 then runs after delay_time_ms milliseconds.
        new Handler().postDelayed(new TaskRunner(3,this), delay_time_ms);
    }

    @Override
    public void onBackPressed() {
        if (!paySuccess) {
            backPressCount++;
            ConfirmDialog confirmDialog = new ConfirmDialog(this, "支付尚未确认，仍然退出吗？", "退出确认", 6, new QcodePayDispatcher(this,2));
            confirmDialog.actionButton.setBackgroundResource(R.drawable.selector_button_disabled);
            if(backPressCount<2){
                confirmDialog.dialog.setCancelable(false);
                confirmDialog.dialog.setCanceledOnTouchOutside(false);
            }
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class leaves isReady false, no layout is set, no requests are sent, and the
        // view fields stay null.
        if (!isReady) return;
        setContentView(R.layout.activity_qcodepay);

        Intent intent = getIntent();
        // Null if the extra is absent. The value goes unchanged into both requests.
        String salePrice = intent.getStringExtra("saleprice");

        // get WX pay QR code image
        HttpPostTask wxpaycode = new HttpPostTask(this);
        HashMap params_wxpaycode = ParamBuilder.of("funcid", String.valueOf(47));
        ParamBuilder.addIdParam(MainApp.adManager.bookId,params_wxpaycode,"bookid", "marketid", "A");
        params_wxpaycode.put("saleprice",salePrice);
        params_wxpaycode.put("deviceid", MainApp.getDeviceUniqueId());
        params_wxpaycode.put("mobileinfo",CommonUtils.getDeviceInfo());

        wxpaycode.addCommonParams(params_wxpaycode);
        wxpaycode.requestMode = 1;
        wxpaycode.url = "https://app.example/v3/WXpay/getpaycode";
        // Both requests run on the cached executor, and their replies may arrive in either order.
        // Each case in onRequestResult touches only its own views.
        wxpaycode.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);

        // get AliPay QR code image
        HttpPostTask alipaycode = new HttpPostTask(this);
        HashMap params_alipaycode = ParamBuilder.of("funcid", String.valueOf(48));
        ParamBuilder.addIdParam(MainApp.adManager.bookId,params_alipaycode,"bookid", "marketid", "A");
        params_alipaycode.put("saleprice",salePrice);
        params_alipaycode.put("deviceid", MainApp.getDeviceUniqueId());
        params_alipaycode.put("mobileinfo",CommonUtils.getDeviceInfo());

        alipaycode.addCommonParams(params_alipaycode);
        alipaycode.requestMode = 1;
        alipaycode.url = "https://app.example/v3/ALIpay/getpaycode";
        alipaycode.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);

        // The views are looked up after the requests start. onRequestResult writes to these
        // fields, so it depends on them being set.
        wxCodeImage = (ImageView) findViewById(R.id.ivWXCode);
        aliCodeImage = (ImageView) findViewById(R.id.ivALICode);
        wxCompleteButton = (Button) findViewById(R.id.btWXComplete);
        aliCompleteButton = (Button) findViewById(R.id.btAliComplete);
        wxCodeText = (TextView) findViewById(R.id.tvWXCode);
        aliCodeText = (TextView) findViewById(R.id.tvALICode);

        wxCompleteButton.setText("完成支付后请点击确认");
        wxCompleteButton.setOnClickListener(new PayNotifyClickListener(this));
        aliCompleteButton.setText("完成支付后请点击确认");
        aliCompleteButton.setOnClickListener(new PayConfirmClickListener(this));
        // INVISIBLE keeps the images' layout space while the codes are generated, so the layout
        // doesn't shift when they appear.
        wxCodeImage.setVisibility(View.INVISIBLE);
        aliCodeImage.setVisibility(View.INVISIBLE);
        wxCodeText.setText("正在生成付款码");
        aliCodeText.setText("正在生成付款码");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the count means the first back press after each return to the activity shows a
        // non-dismissable dialog again.
        backPressCount=0;
        int goAdvert=1;
        SharedPreferences pref = getSharedPreferences("YSMJFiles", MODE_PRIVATE);
        // The stored flag overrides the initial 1. When the key is absent, the default 0 means
        // nothing is scheduled.
        goAdvert = pref.getInt("SHOULD_GO_ADVERT", 0);
        if(goAdvert==1){
            runDelayed(500);
        }
    }

    @Override
    public void onRequestResult(int funcid, String funcname, JSONArray info, String respString) {
        String result;
        int status=-1;
        switch (funcid) {
            case 47:
                // A missing status yields -1 and fails the check. For example, [0, "SUCCESS",
                // code, url] passes because the result text is compared ignoring case.
                status=info.optInt(0, -1);
                result= info.optString(1, "");
                wxPayCode= info.optString(2, "");
                String wxPayURL= info.optString(3, "");
                if(status==0&&result.equalsIgnoreCase("success")) {
                    Bitmap wxLogo = CommonUtils.createDrawableBitmap(this, R.drawable.ic_wechatg, 400, 400, true);
                    // The URL from index 3, not the pay code, is encoded into a 400 by 400 bitmap,
                    // black on transparent, with a logo bitmap built from ic_wechatg.
                    Bitmap wxCodeBitmap = CommonUtils.createQrCode(wxPayURL,400,400,"1",getResources().getColor(R.color.colorBlack),getResources().getColor(android.R.color.transparent), wxLogo);
                    wxCodeImage.setImageBitmap(wxCodeBitmap);
                    wxCodeImage.setVisibility(View.VISIBLE);
                    wxCodeText.setText("微信扫码付款");
                }
                break;
            case 48:
                status=info.optInt(0, -1);
                result= info.optString(1, "");
                aliPayCode= info.optString(2, "");
                String aliPayURL= info.optString(3, "");

                // Same check and drawing as case 47, for the Alipay views and logo.
                if(status==0&&result.equalsIgnoreCase("success")) {
                    Bitmap aliLogo = CommonUtils.createDrawableBitmap(this, R.drawable.ic_alig, 400, 400, true);
                    Bitmap aliCodeBitmap = CommonUtils.createQrCode(aliPayURL,400,400,"1",getResources().getColor(R.color.colorBlack),getResources().getColor(android.R.color.transparent), aliLogo);
                    aliCodeImage.setImageBitmap(aliCodeBitmap);
                    aliCodeImage.setVisibility(View.VISIBLE);
                    aliCodeText.setText("支付宝扫码付款");
                }
                break;
            case 9:
                String payNotifyStatus= info.optString(0, "");
                int ifNeedSave=info.optInt(1,0);
                String payNOs= info.optString(2, "");
                String bookIDs= info.optString(3, "");
                // Only the exact uppercase "SUCCESS" counts here, unlike the case-insensitive
                // check for 47 and 48.
                if (payNotifyStatus.equals("SUCCESS")) {
                    // Once this is set, a back press leaves directly, even while the dialog or the
                    // delayed task is still pending.
                    paySuccess = true;
                    wxCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    // The dialog with dispatcher code 0 opens only when the save flag is 1 and
                    // both strings are non-empty. Otherwise TaskRunner 3 is scheduled after one
                    // second.
                    if(ifNeedSave==1&&!TextUtils.isEmpty(payNOs)&&!TextUtils.isEmpty(bookIDs)){
                        new VeldaLix.MultiTypeHolder(this, payNOs,bookIDs,new QcodePayDispatcher(this,0)).showDialog();
                    }else {
                        runDelayed(1000);
                    }
                }else{
                    wxCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
                }
                break;
            case 12:
                String aliPayStatus= info.optString(0, "");
                int ifNeedSave2=info.optInt(1,0);
                String payNOs2= info.optString(2, "");
                String bookIDs2= info.optString(3, "");
                // Three statuses are accepted here: TRADE_SUCCESS, TRADE_FINISHED and SUCCESS, all
                // compared case-sensitively.
                if (aliPayStatus.equals("TRADE_SUCCESS") ||
                        aliPayStatus.equals("TRADE_FINISHED")||aliPayStatus.equals("SUCCESS")) {
                    paySuccess = true;
                    aliCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                    if(ifNeedSave2==1&&!TextUtils.isEmpty(payNOs2)&&!TextUtils.isEmpty(bookIDs2)){
                        // Same branching as case 9, but with dispatcher code 1 and the Alipay
                        // button.
                        new VeldaLix.MultiTypeHolder(this, payNOs2,bookIDs2,new QcodePayDispatcher(this,1)).showDialog();
                    }else {
                        runDelayed(1000);
                    }
                }else {
                    aliCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
                }
                break;
            default:
                break;
        }
    }

}
