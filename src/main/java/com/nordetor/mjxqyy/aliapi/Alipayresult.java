/*
 * Payment result screen: onCreate reads the RESULT extra. A value of "9000" starts a
 * TaskCountDownTimer, and any other value schedules a return after one second. onResult acts only
 * on status 0 with action code 12, reading the order details from element 4. A successful order
 * either opens an advert dialog or schedules the return. onResume schedules a faster return when
 * the stored SHOULD_GO_ADVERT flag is 1, and onDestroy cancels the timer.
 */
package com.nordetor.mjxqyy.aliapi;

import app.dispatch.TaskRunner;

import VeldaLix.MultiTypeHolder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.AuthListener;
import com.nordetor.mjxqyy.utilitis.ResultCallback;
import com.nordetor.mjxqyy.utilitis.ApiResponse;

import alipay.PayResultRetryListener;

import org.json.JSONArray;
import org.json.JSONException;

public class Alipayresult extends AppCompatActivity implements ResultCallback{
    public static final int ZERO_CODE;
    public TaskCountDownTimer timer;
    /**
     * Milliseconds of the last scheduled return, stamped by scheduleReturn and backdated by three
     * seconds in onResult's failure branch.
     */
    public long lastActionTime;
    public Button backButton;

    static {
        ZERO_CODE = 0;
    }

    @Override
    public final void onCancel() {}

    @Override
    public final void onResult(ApiResponse response){
        int code;

        if(TextUtils.isEmpty(response.body)){
            Toast.makeText(this,"服务器数据为空。",Toast.LENGTH_LONG).show();
            return;
        }

        JSONArray rsp;
        try {
            rsp = new JSONArray(response.body);
        } catch (JSONException e) {
            Toast.makeText(this,"解析数据错误。",Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // A non-zero or missing status shows element 1 of the reply as the toast, or an empty
        // string if it is absent.
        code = rsp.optInt(0,-1);
        if(code !=0){
            Toast.makeText(this,rsp.optString(1,""),Toast.LENGTH_LONG).show();
            return;
        }

        code = rsp.optInt(2,0);

        switch (code) {
            case 12:
                JSONArray result =  rsp.optJSONArray(4);
                // Element 4 holds order status, ad flag, ad image code and letter at indexes 0 to
                // 3, defaulting to empty strings or 0.
                String order_status = result.optString(0,"");
                int ad = result.optInt(1, 0);
                String ad_images_code = result.optString(2, "");
                String letter = result.optString(3, "");

                // Only these three status strings count as paid; any other value, including an
                // empty one, takes the failure branch.
                if (order_status.equals("TRADE_SUCCESS") || order_status.equals("TRADE_FINISHED")|| order_status.equals("SUCCESS")){
                    backButton.setText("支付成功，正在返回。如未能返回请点击。");
                    // The ad dialog replaces the timed return only when the flag is 1 and both
                    // strings are non-empty. For example, flag 1 with an empty letter still
                    // returns after 1000 ms.
                    if(ad== 1&&!TextUtils.isEmpty(ad_images_code)&&!TextUtils.isEmpty(letter)) {
                        MultiTypeHolder aDialog = new MultiTypeHolder((Activity) this, ad_images_code, letter, (AuthListener) new HomeImageCallback(24, this));
                        aDialog.showDialog();
                    }
                    else scheduleReturn(1000);
                } else {
                    backButton.setText("支付出现问题，请稍后再试，点击返回。");
                    // allow returning right away on the next click
                    lastActionTime = System.currentTimeMillis()-3000;
                }
                break;

            default:
                Toast.makeText(this,"服务器获取数据错误。",Toast.LENGTH_LONG).show();
                break;
        }
    }

    public final void scheduleReturn(int milliseconds) {
        // The TaskRunner with code 22 runs after the delay, and the stamp records when the return
        // was scheduled.
        new Handler().postDelayed(new TaskRunner(22, this), milliseconds);
        lastActionTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipayresult);

        backButton = this.findViewById(R.id.ButtonBack);
        backButton.setOnClickListener(new PayResultRetryListener(this));

        timer = null;

        Intent intent = this.getIntent();
        String resultStatus = intent.getStringExtra("RESULT");
        if (TextUtils.equals(resultStatus, "9000")) {
            backButton.setText("正在支付，请稍候......");

            timer = new TaskCountDownTimer(this);
            timer.start();
        } else {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            scheduleReturn(1000);
        }
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();

        // A timer exists only for the "9000" path, hence the null check. Cancelling it keeps it
        // from firing after the screen is gone.
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onResume(){
        super.onResume();

        SharedPreferences localStore = this.getSharedPreferences("YSMJFiles", MODE_PRIVATE);
        // A missing key reads as 0, so no extra return is scheduled.
        if(localStore.getInt("SHOULD_GO_ADVERT",0)==1){
            scheduleReturn(500);
        }
    }
}
