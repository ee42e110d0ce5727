/*
 * Shares a webpage link to a WeChat chat when tapped. It registers the app with the WeChat SDK,
 * builds a webpage message with a title, a description containing the app name and a launcher-icon
 * thumbnail, sets a share tag in the settings and sends the request.
 */
package app.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.login.ContactUs;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

 public final class ShareWebpageListener implements View.OnClickListener
 {
    public final ContactUs contactUs;
    public ShareWebpageListener(ContactUs user)
    {
        contactUs = user;
    }

    @Override
    public void onClick(View v)
    {
        // MainApp.pendingMessage serves as the app id, both for creating the API and for
        // registering it.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(contactUs.activity, MainApp.pendingMessage, true);
        iwxapi.registerApp(MainApp.pendingMessage);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://mp.weixin.qq.com/s/E-cPMz-5VH30aNHg3bqQNw";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "App推荐";
        msg.description ="推荐使用"+contactUs.getString(R.string.app_name);
        Bitmap bitmap = BitmapFactory.decodeResource(contactUs.getResources(), R.drawable.ic_launcher_playstore);
        // The icon is scaled to 96 by 96 with filtering before PNG encoding to keep the thumbnail
        // small.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
        byte[] thumbData = CommonUtils.bitmapToPngBytes(thumb);
        msg.thumbData = thumbData;
        // Uses the same tag scheme as login, with a "Share" prefix and 8 random characters.
        MainApp.settings.loginTag = "Share" + CommonUtils.randomString(8);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix makes each transaction string differ between sends.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到好友会话
        req.message = msg;
        iwxapi.sendReq(req);
    }
}
