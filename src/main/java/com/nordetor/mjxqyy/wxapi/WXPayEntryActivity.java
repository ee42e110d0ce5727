/*
 * WeChat hands its payment answer over through handleIntent, which calls onResp; a success starts
 * an HttpPostTask that reports back through onResult or onCancel, as this activity is its
 * ResultCallback. Outcomes end in scheduleReturn, in a dialog, or in a text on the back button
 * that waits for a tap; faults in the reply itself only show a toast. lastActionTime is shared by
 * these paths to gate taps on the back button.
 */
package com.nordetor.mjxqyy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import VeldaLix.MultiTypeHolder;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.ApiResponse;
import com.nordetor.mjxqyy.utilitis.AuthListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ResultCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WeChat Pay result page, the twin of Alipayresult: WeChat hands the payment result here; a
 * reported success is confirmed with the server (querypay, funcid 9) and the app then restarts at
 * Advert, where the book's paid flag is read again.
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler, ResultCallback {
    public IWXAPI api;
    public Button backButton;
    /**
     * Time of the last scheduled return; a tap returns only when more than 3 s have passed since,
     * and it is set 3 s back where a tap should work at once.
     */
    public long lastActionTime;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipayresult);
        backButton = findViewById(R.id.ButtonBack);
        backButton.setText("正在支付，请稍候......");
        // The 3 s gate keeps a tap from starting a second return while one is already pending.
        backButton.setOnClickListener(v -> {
            if (System.currentTimeMillis() - lastActionTime > 3000)
                scheduleReturn(0);
        });
        api = WXAPIFactory.createWXAPI(this, MainApp.pendingMessage, false);
        // Started by anything but WeChat, there is no payment result to read.
        if (!api.handleIntent(getIntent(), this)) {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            // The 1 s delay leaves the failure text readable before the page leaves.
            scheduleReturn(1000);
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
        // Only a pay response with ERR_OK is confirmed with the server; any other type or error
        // code counts as failure.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            backButton.setText("正在确认支付，请稍候......");
            // onResult acts only on replies whose element 2 carries this 9.
            new HttpPostTask(this).queryWechatPay(String.valueOf(9));
        } else {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            scheduleReturn(1000);
        }
    }

    @Override
    public final void onCancel() {
        backButton.setText("支付出现问题，请稍后再试，点击返回。");
        // Moving the time 3 s back lets the next tap on the back button return at once.
        lastActionTime = System.currentTimeMillis() - 3000;
    }

    @Override
    public final void onResult(ApiResponse response) {
        // An empty or unparsable body, or a status other than 0, only shows a toast; no return is
        // scheduled, so the back button must be tapped.
        if (TextUtils.isEmpty(response.body)) {
            Toast.makeText(this, "服务器数据为空。", Toast.LENGTH_LONG).show();
            return;
        }
        JSONArray rsp;
        try {
            rsp = new JSONArray(response.body);
        } catch (JSONException e) {
            Toast.makeText(this, "解析数据错误。", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing status reads as -1 and counts as an error; element 1 holds the message shown.
        if (rsp.optInt(0, -1) != 0) {
            Toast.makeText(this, rsp.optString(1, ""), Toast.LENGTH_LONG).show();
            return;
        }
        // A reply for any other funcid is ignored.
        if (rsp.optInt(2, 0) != 9)
            return;
        // Reply layout: 0 status, 1 save flag, 2 payment numbers, 3 book ids.
        JSONArray result = rsp.optJSONArray(4);
        // Each field falls back to empty or 0 when element 4 is missing, and an empty status then
        // takes the failure branch.
        String status = result == null ? "" : result.optString(0, "");
        int ifNeedSave = result == null ? 0 : result.optInt(1, 0);
        String payNos = result == null ? "" : result.optString(2, "");
        String bookIds = result == null ? "" : result.optString(3, "");
        if (status.equals("SUCCESS")) {
            backButton.setText("支付成功，正在返回。如未能返回请点击。");
            // With a save flag of 1 and both lists present, the dialog built from them is shown
            // and no return is scheduled here; otherwise the page returns after 1 s.
            if (ifNeedSave == 1 && !TextUtils.isEmpty(payNos) && !TextUtils.isEmpty(bookIds))
                new MultiTypeHolder((Activity) this, payNos, bookIds, (AuthListener) new HomeImageCallback(13, this)).showDialog();
            else
                scheduleReturn(1000);
        } else {
            backButton.setText("支付出现问题，请稍后再试，点击返回。");
            lastActionTime = System.currentTimeMillis() - 3000;
        }
    }

    /** Restarts the app at Advert (hasadv 0) after milliseconds. */
    public final void scheduleReturn(int milliseconds) {
        // Set before posting, so taps are ignored for 3 s while this return is pending.
        lastActionTime = System.currentTimeMillis();
        new Handler().postDelayed(() -> {
            MainApp.finishActivities();
            Intent intent = new Intent(getApplicationContext(), Advert.class);
            intent.putExtra("hasadv", 0);
            startActivity(intent);
            finish();
        }, milliseconds);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A SHOULD_GO_ADVERT value of 1 in the YSMJFiles preferences is checked on every resume
        // and sends the page back to Advert after 0.5 s.
        SharedPreferences localStore = getSharedPreferences("YSMJFiles", MODE_PRIVATE);
        if (localStore.getInt("SHOULD_GO_ADVERT", 0) == 1)
            scheduleReturn(500);
    }
}
