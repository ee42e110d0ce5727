/*
 * Handles the confirm button of the login dialog. It checks consent, records a login tag in the
 * shared settings and then starts the WeChat or Alipay activity chosen in the dialog's radio
 * group. The dialog closes only after one of those activities has been launched.
 */
package app.wechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.aliapi.Alifind;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.wxapi.WXEntryActivity;

import app.dialog.AlertDialogHelper;

 public final class LoginConfirmListener implements View.OnClickListener
 {
    public final AlertDialogHelper views;
    public final boolean relogin;
    public final CheckBox agreeBox;
    public final Context context;

    public LoginConfirmListener(AlertDialogHelper views, boolean relogin, CheckBox agreeBox, Context context)
    {
        this.views = views;
        this.relogin = relogin;
        this.agreeBox = agreeBox;
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // Consent is required only on a first login; on a relogin the checkbox is ignored.
        if (!relogin && !agreeBox.isChecked())
        {
            Toast.makeText(views.context, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (relogin) {
            // The tag is a prefix naming the flow plus an 8-character random suffix, so each
            // attempt gets a distinct value, for example "ReLogin" followed by eight random
            // characters.
            MainApp.settings.loginTag = "ReLogin" + CommonUtils.randomString(8);
        }
        else
        {
            MainApp.settings.loginTag = "FakeLogin" + CommonUtils.randomString(8);
        }
        // Request code 12 marks a WeChat login result and 13 an Alipay one when the result
        // returns; the context must be an Activity for the casts to work.
        if (views.radioGroup.getCheckedRadioButtonId()==R.id.rbWX) {
            Intent intent = new Intent(context, WXEntryActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        }
        else if (views.radioGroup.getCheckedRadioButtonId()==R.id.rbALI)
        {
            Intent alipayAuthIntent = new Intent(context, Alifind.class);
            ((Activity) context).startActivityForResult(alipayAuthIntent, 13);
        }
        else {
            // Returning here keeps the dialog open so the user can pick a method.
            Toast.makeText(context, "请选择登录方式。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after an activity was started; the check avoids dismissing a dialog that is
        // no longer showing.
        Dialog dialog = views.dialog;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
