/*
 * Builds and shows a dialog for WeChat QR-code login from another device. The constructor inflates
 * the layout, sets a loading state and starts the WeChat SDK auth call at once, passing this
 * object to QrCodeAuthListener so its callbacks can update the shared views and fields. The close
 * button and the dismiss listener also receive this object. show() must be called for the dialog
 * to appear.
 */
package app.wechat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.DismissDispatchListener;
import com.nordetor.mjxqyy.application.MainApp;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

 public final class WxQrLoginDialog {
     /**
      * Both fields are public and mutable, open to writes by the listeners that receive this
      * object.
      */
     public OAuthErrCode errCode;
     public String uuid;
     public final IDiffDevOAuth oAuth;
     public final Context context;
     public final WechatAuthListener listener;
     public final Dialog dialog;
     public final View contentView;
     public final ProgressBar progressBar;
     public final TextView titleView;
     public final ImageView qrImageView;

    public WxQrLoginDialog(Context context,String nonceStr,String timestamp,String signature, WechatAuthListener listener)
    {

        this.context = context;
        this.listener = listener;
        this.dialog = new Dialog(context, R.style.DialogTools);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);

        progressBar = contentView.findViewById(R.id.pbCode);
        titleView = contentView.findViewById(R.id.tvTitle);
        qrImageView = contentView.findViewById(R.id.ivQRCode);
        Button btClose = contentView.findViewById(R.id.btClose);
        // Starts empty and is set by no code shown here.
        uuid = "";

        oAuth = DiffDevOAuthFactory.getDiffDevOAuth();

        // QR generation starts here in the constructor, before show() is called, with the signed
        // nonce and timestamp supplied by the caller and the scope "snsapi_userinfo".
        oAuth.auth(MainApp.pendingMessage, "snsapi_userinfo", nonceStr, timestamp, signature, new QrCodeAuthListener(this));

        btClose.setOnClickListener(new CloseButtonListener(this));
        // The spinner and title are the loading state shown until a QR code arrives.
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText("正在生成二维码...");
        // Dismissal is routed through a DismissDispatchListener with code 6 and this object.
        dialog.setOnDismissListener(new DismissDispatchListener(6,this));
    }

     public final void show(){
        // Nothing is shown if the dialog has no window.
        if(dialog!= null && dialog.getWindow() != null)
        {
            final Window window = dialog.getWindow();
            window.setContentView(contentView);

            // Width is 90% of MainApp.screenWidth, truncated to int. For example, 1080 gives
            // 972. Height wraps the content.
            window.setLayout((int) (MainApp.screenWidth * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);

            // Back presses and outside touches do not dismiss the dialog; the close button
            // remains.
            dialog.setCancelable(false);
            window.setDimAmount(0.7f); // 设置弹框背景昏暗度
            dialog.show();
        }
    }
}
