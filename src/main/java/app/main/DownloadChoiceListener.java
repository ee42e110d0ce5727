/*
 * Handles a button in the app-update dialog that SysInfoClickListener builds. Mode 0 builds a
 * signed query string from fixed ids, the user id, the app version, a Unix-seconds timestamp and a
 * random 6-character nonce, appends it to a download URL and opens that URL with an ACTION_VIEW
 * intent. Any other mode asks the hosting activity for a permission through HomeImageCallback.
 * Both branches dismiss the dialog afterwards.
 */
package app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import app.core.RequestParams;

import java.util.HashMap;

/**
 * 更新对话框中下载方式的选择处理：0 浏览器下载，其余为本地下载
 */
public final class DownloadChoiceListener implements DialogInterface.OnClickListener {

    /**
     * The listener that created this one; its info page starts the intent and supplies the
     * activity that is asked for the permission.
     */
    public final SysInfoClickListener owner;
    /**
     * SysInfoClickListener passes 0 for the browser button and 1 for the local button; any nonzero
     * value takes the local path.
     */
    public final int mode;

    public DownloadChoiceListener(SysInfoClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // 生成随机 nonce 并组装下载请求参数
                String nonce = CommonUtils.randomString(6);
                HashMap<String, String> map = RequestParams.newParams(
                        "innerversion", "10000600",
                        "appid", "YOUR_APP_ID"
                );
                map.put("userid", String.valueOf(MainApp.settings.userId));
                map.put("appversion", MainApp.appVersion);
                map.put("api", "3");
                // Milliseconds are divided down to whole seconds and cast to int, e.g.
                // 1700000000123 ms becomes "1700000000".
                map.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                map.put("funcid", String.valueOf(97));
                map.put("nonce", nonce);

                String getParams;
                try {
                    int requestId = 1;
                    // If signing throws, the stack trace is printed and the URL is opened with no
                    // query appended.
                    getParams = CommonUtils.buildSignedQuery(map, requestId);
                } catch (Exception e) {
                    e.printStackTrace();
                    getParams = "";
                }
                // 使用浏览器工具打开链接
                String urlText = "https://app.vendor.example/v3/Ufiles/downloadmax" + getParams;
                Uri uri = Uri.parse(urlText);
                // ACTION_VIEW on an https Uri lets the system pick a browser to perform the
                // download.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                owner.info.startActivity(intent);
                dialog.dismiss();
                break;
            }
            default: {
                // Request code 4; the result goes to a HomeImageCallback built with 29 and this
                // listener.
                owner.info.activity.requestPermission(4, new HomeImageCallback(29, this), "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
                dialog.dismiss();
                break;
            }
        }
    }
}
