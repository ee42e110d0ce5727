/*
 * Routes taps on the product-info page by view id, after playing a click sound. It toggles the two
 * policy texts and their arrow icon, and fetches the license, policy and children's privacy HTML
 * files through HttpPostTask with ids 102, 101 and 108. It opens book selection only when a book
 * id is set. It also shares an app download link to a WeChat chat, storing a fresh loginTag before
 * the request is sent.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.settings.productInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * productInfo 页面各项的点击处理
 */
public final class ProductClickListener implements View.OnClickListener {

    /**
     * Page whose views, strings, resources and activity every branch reads.
     */
    public final productInfo info;

    public ProductClickListener(productInfo owner) {
        this.info = owner;
    }

    @Override
    public void onClick(View v) {
        // Played before the id check, so a tap on any view wired to this listener makes a sound,
        // even one with no branch below.
        info.activity.playClick();
        int id = v.getId();

        if (id == R.id.llPolicy) {
            // 展开或收拢文本
            if (info.policyText1.getVisibility() == View.VISIBLE && info.policyText1.getVisibility() == View.VISIBLE) {
                info.policyText1.setVisibility(View.GONE);
                info.policyText2.setVisibility(View.GONE);
                info.policyArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                info.policyArrow.setImageResource(R.drawable.ic_arrow_up);
                info.policyText1.setVisibility(View.VISIBLE);
                info.policyText2.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.llLicense) {
            // 许可协议
            new HttpPostTask(info.activity).fetchHtmlFile(String.valueOf(102), info.getString(R.string.license_file));
        } else if (id == R.id.llProduct) {
            // A bookId of 0 skips navigation entirely; any other value opens the book selection
            // destination.
            if (MainApp.adManager.bookId != 0) {
                info.activity.navController.navigate(R.id.id_selectBook);
            }
        } else if (id == R.id.llRecommend) {
            // 推荐安装
            IWXAPI api = WXAPIFactory.createWXAPI(info.activity, MainApp.pendingMessage, true);
            // MainApp.pendingMessage serves as the WeChat app id both when creating the API and
            // when registering it. The true argument asks the SDK to check the app signature.
            api.registerApp(MainApp.pendingMessage);
            String path = "https://share.example/app-download";
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = path;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = info.getString(R.string.app_name) + "App下载链接";
            msg.description = info.getString(R.string.app_name) + "App下载链接";
            Bitmap thumb = BitmapFactory.decodeResource(info.getResources(), R.drawable.ic_launcher_playstore);
            // The launcher icon is scaled to 96x96 and PNG-encoded before it is attached as the
            // share thumbnail.
            msg.thumbData = CommonUtils.bitmapToPngBytes(Bitmap.createScaledBitmap(thumb, 96, 96, true));

            // A fresh loginTag is stored before the request is sent, so each share attempt
            // replaces the previous key.
            MainApp.settings.loginTag = "Share" + CommonUtils.randomString(8);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag combines a prefix with the current millisecond time, e.g.
            // "webpage1700000000000", so successive shares carry distinct tags.
            req.transaction = "webpage" + System.currentTimeMillis();
            // WXSceneSession targets a chat conversation rather than Moments or favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            api.sendReq(req);
        } else if (id == R.id.tvPolicy_1) {
            // 政策说明
            new HttpPostTask(info.activity).fetchHtmlFile(String.valueOf(101), info.getString(R.string.policy_file));
        } else if (id == R.id.tvPolicy_2) {
            // 儿童隐私保护协议
            new HttpPostTask(info.activity).fetchHtmlFile(String.valueOf(108), info.getString(R.string.kids_file));
        }
    }
}
