/*
 * Alipay authorization screen that sets up an authorization button, a note ending in a FinishSpan
 * and a logo bar, then acts on the server's JSON array reply in onResult. A reply is used only if
 * it parses as an array whose element 0 is 0. Element 2 then picks the action, and element 4
 * carries its data.
 */
package com.nordetor.mjxqyy.aliapi;

import app.tasks.MultiTaskRunnable;

import app.dispatch.UiHandler;

import alipay.AliAuthClickListener;

import alipay.FinishSpan;

import app.wechat.AuthResultTask;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.ResultCallback;
import com.nordetor.mjxqyy.utilitis.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;

public class Alifind extends AppCompatActivity implements ResultCallback{
    public final UiHandler handler = new UiHandler(this, Looper.getMainLooper(), 4);

    @Override
    public final void onCancel() {}

    /**
     * Each failure step shows a long toast and returns, so later steps can rely on a parsed array
     * whose status is 0.
     */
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

        // optInt yields -1 when element 0 is missing or not a number, so a missing status fails
        // like any non-zero one.
        code = rsp.optInt(0,-1);
        if(code !=0){
            Toast.makeText(this,"未找到您的付费信息，请确认您选择的课本是否正确。",Toast.LENGTH_LONG).show();
            return;
        }

        // A missing action code defaults to 0, which matches no case, so it and any unknown code
        // fall through the switch with no effect.
        code = rsp.optInt(2,0);

        switch (code) {
            case 93:
                // hand the authorization result to the main screen and close
                JSONArray result = rsp.optJSONArray(4);
                // The main screen is looked up by its class-name key; if none is registered, the
                // result is dropped but this screen still finishes.
                MainActivity main = (MainActivity)MainApp.activeActivities.get("com.nordetor.mjxqyy.MainActivity");
                if(main!=null) new AuthResultTask(main,result).show();
                finish();
                break;

            case 43: {
                // The first string of element 4, or an empty string, goes to a MultiTaskRunnable
                // with code 0x11, run on a new thread.
                String info = rsp.optJSONArray(4).optString(0,"");
                MultiTaskRunnable runnable = new MultiTaskRunnable(this,info,0x11);
                new Thread(runnable).start();
                break;
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alifind);


        Button btFind = findViewById(R.id.btFind);
        btFind.setText("支付宝帐号授权");
        btFind.setOnClickListener(new AliAuthClickListener(this));

        TextView note_pr = this.findViewById(R.id.tvPrivatePolicy);
        note_pr.getPaint().setAntiAlias(true);
        SpannableString clickString1 = new SpannableString("不同意跳转到支付宝授权（点此返回）");
        // Offsets 12 to 16 (end exclusive) cover the four characters inside the parentheses. Both
        // spans share this range, so the italic text is exactly the text carrying the FinishSpan.
        clickString1.setSpan(new StyleSpan(Typeface.ITALIC), 12, 16,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickString1.setSpan(new FinishSpan(this), 12, 16,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        note_pr.setText(clickString1);
        // LinkMovementMethod routes taps on the text to its clickable spans. The transparent
        // highlight hides the background painted while a span is pressed.
        note_pr.setMovementMethod(LinkMovementMethod.getInstance());
        note_pr.setHighlightColor(getResources().getColor(android.R.color.transparent));

        TextView tvBottom = findViewById(R.id.tvBottom);
        tvBottom.setText(getString(R.string.app_name));
        Drawable img = getResources().getDrawable( R.drawable.logo_bar);
        // setCompoundDrawables draws with the drawable's current bounds, so these 36-by-36 pixel
        // bounds fix the logo's size.
        img.setBounds(0,0,36,36);
        tvBottom.setCompoundDrawables(img, null, null, null);

    }

}
