/*
 * Gathers the splash activity's callbacks for dialog, WeChat authorisation, login, bitmap and
 * download events, and applies each one to the SplashActivity it holds. Bitmap loads and completed
 * downloads raise one shared counter on the activity, so the app is entered only after their
 * combined count is reached. Authorisation results can record a login in the private YSMJFiles
 * preferences. A finished download leads to installing the APK, sometimes after a permission
 * request.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import app.callbacks.CallbackRouter;
import app.dialog.AlertDialogHelper;
import app.wechat.WechatAuthListener;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.ActivityListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.DialogListener;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

public final class SplashCallbacks
        implements DialogListener, WechatAuthListener,
        LoginResultListener, BitmapCallback, ActivityListener {

    public final SplashActivity activity;

    public SplashCallbacks(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        MainApp.exitApp();
    }

    @Override
    public void onDialogDismissed() {
        // The user id is cleared both in memory and in the preferences file before logging in
        // again with the fixed arguments below.
        MainApp.settings.userId = 0;
        SplashActivity act = activity;
        Context context = act.getApplicationContext();
        SharedPreferences prefs
                = context.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UserID", 0);
        editor.putInt("UserIndex", 0);
        editor.apply();

        String id = String.valueOf(1);
        new HttpPostTask(act).userLogin(id, "0");
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        SplashActivity act101 = activity;
        // This counter is shared with onDownloadComplete. With requiredCount 3, for example, two
        // bitmaps and one download raise readyCount to 3 and enter the app.
        if (++act101.readyCount >= act101.requiredCount) {
            act101.enterApp();
        }
    }

    @Override
    public void onWechatAuth(OAuthErrCode code, String s247) {
        if (code == OAuthErrCode.WechatAuth_Err_OK) {
            // A successful authorisation only does something when the login tag contains
            // FakeLogin. Otherwise nothing happens here.
            if (MainApp.settings.loginTag.contains("FakeLogin")) {
                SplashActivity act5 = activity;
                Context ctx19 = act5.getApplicationContext();
                SharedPreferences prefs54
                        = ctx19.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor43 = prefs54.edit();
                editor43.putInt("AlreadyLogin", 1);
                editor43.apply();
                Toast.makeText(act5, "授权登录成功。", Toast.LENGTH_LONG).show();
                int external = SplashActivity.LOGIN_REQUEST;
                act5.onLoginSuccess();
            }
        } else {
            SplashActivity act6 = activity;
            // On failure, an alert titled with the activity's dialogTitle is shown together with a
            // retry toast.
            AlertDialogHelper dialog71 = new AlertDialogHelper(act6, act6.dialogTitle, false);
            dialog71.show();
            Toast.makeText(act6, "未正常扫码授权，请重试。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadComplete(String tag) {
        SplashActivity act = activity;
        if (++act.readyCount >= act.requiredCount) {
            act.enterApp();
        }
    }

    @Override
    public void onDownloaded(String path82, long status408) {
        SplashActivity act = activity;
        // Every call fills the progress bar and stores the path. Installation only follows when
        // the status equals DOWNLOAD_REQUEST.
        act.progressBar.setProgress(100);
        act.apkPath = path82;
        long downfile = SplashActivity.DOWNLOAD_REQUEST;
        if (status408 == downfile) {
            // The install permission is checked only on API 26 to 29. Below 26, and from 30 up,
            // the file is installed at once.
            if (Build.VERSION.SDK_INT < 30 && Build.VERSION.SDK_INT >= 26) {
                boolean isGranted299 = act.getPackageManager().canRequestPackageInstalls();
                if (!isGranted299) {
                    // Without permission the install waits. The request goes out with code 2 and a
                    // router of kind 3 pointing back to this object, and the method returns.
                    // apkPath already holds the path at that point.
                    CallbackRouter router1 = new CallbackRouter(3,this);
                    int reqCode = 2;
                    String[] insperm = {
                            "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
                            "android.permission.REQUEST_INSTALL_PACKAGES"
                    };
                    act.requestPermission(reqCode, router1, insperm);
                    return;
                }
                act.installApk(act.apkPath);
            } else {
                act.installApk(path82);
            }
        }
    }
}
