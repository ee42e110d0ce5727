/*
 * Builds the login chooser dialog from the dialog_login layout, then shows it at a width fitted to
 * the screen. The constructor wires the login button to a LoginConfirmListener that receives this
 * helper, the relogin flag and the agreement box, so the listener can reach the radio group and
 * the dialog through this helper's public fields. show must be called after construction to
 * display it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.wechat.LoginConfirmListener;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * The login chooser: WeChat or Alipay, with the policy agreement box for a first login.
 */
public final class AlertDialogHelper {
    public final Context context;
    public final Dialog dialog;
    public final RadioGroup radioGroup;

    public AlertDialogHelper(Context context, String title, boolean relogin) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        radioGroup = (RadioGroup) view.findViewById(R.id.rgLogin);
        CheckBox agreeBox = (CheckBox) view.findViewById(R.id.cbAgree);
        // A relogin was agreed to before, so the box is not shown again.
        agreeBox.setVisibility(relogin ? View.GONE : View.VISIBLE);
        Button btLogin = (Button) view.findViewById(R.id.btLogin);
        // The listener gets this helper rather than single views, so it reads the chosen radio
        // button and closes the dialog through the fields set here.
        btLogin.setOnClickListener(new LoginConfirmListener(this, relogin, agreeBox, context));
        dialog = new Dialog(context, R.style.DialogTools);
        dialog.setContentView(view);
        // With cancelling off, neither the back key nor a tap outside closes the chooser; only a
        // dismiss call does.
        dialog.setCancelable(false);
    }

    public final void show() {
        dialog.show();
        // The window is sized after show, to 88% of the screen width with height -2 (wrap
        // content); a width of 1080 gives (int) 950.4 = 950 px. While screenWidth is not yet known
        // (0 or less), the theme's size stays.
        if (dialog.getWindow() != null && MainApp.screenWidth > 0)
            dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), -2);
    }
}
