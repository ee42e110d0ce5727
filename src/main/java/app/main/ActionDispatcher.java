package app.main;

import app.ads.BeforeMainDialog;
import app.ads.ExitRunnable;
import adapter.UnitListAdapter;
import appstate.ApiCodes;
import app.crypto.SecureRandomHolder;
import app.encoding.EncodedPayload;
import helpers.AlertDialogHelper;
import app.ads2.BaseRecord;
import app.ads2.UserProfile;
import shape.ShapeStyle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.games.gameCross;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.settings.sysInfo;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DrawerCallback;
import com.nordetor.mjxqyy.utilitis.ActivityListener;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LayoutListener;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.WeakHashMap;

import u4e28llu4e281LLi.IiiLiI_2;
import u4e28llu4e281LLi.u82f5u7b25_2;
import u4e28llu4e281LLi.u8b92u8762u7ae8u99fau5b15u93cbu7e09u5d3bu7d2fu6982u9d5b_2;
import u4e28llu4e281LLi.u92d4u7165u90c8u552a_2;

/**
 * One object serves many callback interfaces. kind picks the branch, and target holds the object
 * each callback casts to. A dispatcher must be built with the target type its callback expects, or
 * the cast throws.
 */
public class ActionDispatcher implements DrawerCallback,LayoutListener,ActivityListener,
        ExamplesCallback,MenuBuilder.Callback,LoginResultListener, u4e28lLu4e281i.Ii1lu4e28l_2, IiiLiI_2 {
    public final int kind;
    public Object target;

    public ActionDispatcher(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }


    private final void ignoreMenuGroup(MenuBuilder menu) {
    }


    /**
     * Joins fixed fields into one array, returned as kind 15. Layout: marker 1, two tag bytes,
     * value as 8 bytes little-endian, 2 random bytes, type, length, data, shortValue as 2 bytes
     * little-endian, 2 random bytes, a 0 byte, then 4 random bytes. The total is 24 plus the data
     * length, so 6 data bytes give 30.
     */
    public static ActionDispatcher buildPacket(String tag, long value, EncodedPayload payload, short shortValue, ShapeStyle style) throws UnsupportedEncodingException {

        SecureRandom random = SecureRandomHolder.sharedRandom;
        // tag needs at least two characters, else charAt throws. Only the low 8 bits of each char
        // are kept.
        byte[] tagBytes = new byte[]{((byte) (tag.charAt(0)&0xFF)), ((byte) (tag.charAt(1)&0xFF))};
        // For example, a value of 0x0102 gives 02 01 00 00 00 00 00 00.
        byte[] valueBytes = new byte[]{((byte)value), ((byte)(value>>8)), ((byte)(value>>16)), ((byte)(value>>24)),
                ((byte)(value>>32)), ((byte)(value>>40)), ((byte)(value>>48)), ((byte)(value>>56))};
        byte[] firstNonce = new byte[2];
        SecureRandomHolder.getSecureRandom().nextBytes(firstNonce);
        // encode() must run before typeCode, length and data are read below.
        payload.encode();
        byte[] typeBytes = new byte[]{payload.typeCode};
        byte[] lengthBytes = new byte[]{payload.length};
        byte[] dataBytes = payload.data.clone();
        // For example, shortValue 0x1234 gives 34 12.
        byte[] shortBytes = new byte[]{(byte)shortValue,(byte)(shortValue>>8)};
        byte[] secondNonce = new byte[2];
        SecureRandomHolder.getSecureRandom().nextBytes(secondNonce);
        byte[] emptyBytes = new byte[0].clone();
        byte[] thirdNonce = new byte[4];
        SecureRandomHolder.getSecureRandom().nextBytes(thirdNonce);
        byte[][] parts = new byte[][]{{1},tagBytes,valueBytes,firstNonce,typeBytes,lengthBytes,dataBytes,shortBytes,secondNonce,{0},emptyBytes,thirdNonce};
        int totalLength = 0;

        int partIndex;

        for(partIndex = 0; partIndex < parts.length; ++partIndex) {
            totalLength += parts[partIndex].length;
        }

        byte[] packet = null;
        int offset = 0;

        // The first part seeds a buffer already sized to totalLength. Each later part is copied at
        // the running offset.
        for(partIndex = 0; partIndex < parts.length; ++partIndex) {
            byte[] part = parts[partIndex];
            if(packet == null) {
                packet = Arrays.copyOf(part, totalLength);
                offset = part.length;
            }
            else {
                System.arraycopy(part, ((int)0), packet, offset, part.length);
                offset += part.length;
            }
        }
        return new ActionDispatcher(15,packet);



    }

    private final void ignoreMenuItem(MenuBuilder menu) {
    }


    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        int currentKind = this.kind;
    }

    /**
     * kind 12 drives a gameCross and every other kind a gameLink. Both branches follow the same
     * rules.
     */
    public void onGameResult(boolean res) {

        switch (this.kind) {
            case 12: {
                gameCross gameView = (gameCross) this.target;
                if (res) {
                    gameView.activity.hideLoading();
                    // When currentIndex is -100, the dialog shows if the ad isn't loaded and ads
                    // are on. Otherwise a retry is counted and the game restarts.
                    if (ApiCodes.currentIndex == -100) {

                        if (!MainApp.adManager.loaded && !MainApp.adsDisabled) {
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.retryCount ++;
                            gameView.startNewGame();
                        }
                    } else {
                        // Advances to the item after currentIndex. With no item, it returns to the
                        // unit list. With remaining at zero or below, it returns there and also
                        // shows the dialog.
                        BaseRecord vocabItem = (BaseRecord) ApiCodes.items.get(ApiCodes.currentIndex + 1);
                        if (vocabItem == null) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                        } else if (vocabItem.remaining <= 0) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.currentWord = String.valueOf(vocabItem.wordId);
                            ApiCodes.currentIndex = vocabItem.position;
                            gameView.startNewGame();
                        }
                    }

                } else {
                    // On failure the loading view is hidden and the unit list shown.
                    gameView.activity.hideLoading();
                    gameView.activity.navController.navigate(R.id.id_gameunit);
                }
                return;
            }
            default: {
                gameLink gameView = (gameLink) this.target;
                if (res) {
                    gameView.activity.hideLoading();
                    if (ApiCodes.currentIndex == -100) {

                        if (!MainApp.adManager.loaded && !MainApp.adsDisabled) {
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.retryCount ++;
                            gameView.startNewGame();
                        }
                    } else {
                        BaseRecord vocabItem = (BaseRecord) ApiCodes.items.get(ApiCodes.currentIndex + 1);
                        if (vocabItem == null) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                        } else if (vocabItem.remaining <= 0) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.currentWord = String.valueOf(vocabItem.wordId);
                            ApiCodes.currentIndex = vocabItem.position;
                            gameView.startNewGame();
                        }
                    }

                } else {
                    gameView.activity.hideLoading();
                    gameView.activity.navController.navigate(R.id.id_gameunit);
                }
                return;
            }
        }
    }

    public boolean onActionResult(int id, int action, Bundle args) {
        return false;
    }

    @Override
    public boolean OOoO08(View view) {
        DrawerLayout gameView = (DrawerLayout) this.target;
        // Lock mode 2 is DrawerLayout's locked-open mode, so a drawer held open is left alone.
        // Returning true means the view was closed here.
        if(DrawerLayout.Ii1l丨l(view) && gameView.getDrawerLockMode(view)!=2 ) {
            gameView.closeDrawer(view);
            return true;
        }
        return false;
    }

    @Override
    public void onSettingsAction(int choice,int action) {
        // Only actions 6 and 10 with choice 1 do anything; other choices and actions are ignored.
        switch(action) {
            case 6: {
                if(choice==1) {
                    SysInfoClickListener listener = (SysInfoClickListener) this.target;
                    Context context = listener.info.context.getApplicationContext();
                    // apply() returns before the disk write completes. The exit is posted 500 ms
                    // later on this thread's Looper, so this must run on a thread that has one.
                    SharedPreferences sharedPref = context.getSharedPreferences("YSMJFiles",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.clear();
                    editor.apply();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new ExitRunnable(3), 500);
                }
                return;
            }

            case 10: {
                if(choice==1) {
                    // Clears the current book's folder along with the shared cache folders under
                    // filesDirPath.
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/book"+MainApp.adManager.bookId);
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/app");
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/dicttemp");
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/usertemp");
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/advs");
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/face");
                    CommonUtils.clearDirectory(MainApp.filesDirPath+"/videocache");
                }
            }
        }

    }


    public u4e28lLu4e281i.u9e83u5e53u8c3au9c5fu5d71u88c3u72a5u59fc_2 getPage(int n) {
        return null;
    }

    public u4e28lLu4e281i.u9e83u5e53u8c3au9c5fu5d71u88c3u72a5u59fc_2 getPageAt(int n) {
        return null;
    }

    @Override
    public void onProgressUpdate(int index, String scoreStr, int totalProblems, String tableName) {
        AlertDialogHelper gameView = (AlertDialogHelper) this.target;
        // Updates are dropped while the host is busy.
        if(((PhoneticFollow)(((UnitListAdapter)(gameView.adapter)).host)).busy) return;
        float score = 0.0f;
        // A null or empty score counts as 0, and a non-numeric string throws
        // NumberFormatException. For example, "87.6" is stored as 87.
        if (TextUtils.isEmpty(scoreStr) == false) {
            score = Float.parseFloat(scoreStr);
        }

        ((UserProfile) (gameView.profile)).score = (int) Math.floor(score);


        ((UnitListAdapter) (gameView.adapter)).notifyDataSetChanged();
    }

    @Override
    public u8b92u8762u7ae8u99fau5b15u93cbu7e09u5d3bu7d2fu6982u9d5b_2 nfdnb(View v, u8b92u8762u7ae8u99fau5b15u93cbu7e09u5d3bu7d2fu6982u9d5b_2 insets) {
        ScrimInsetsFrameLayout layout = (ScrimInsetsFrameLayout) this.target;
        // The Rect is allocated once and reused on later inset passes.
        if (layout.nfdnb == null) {
            layout.nfdnb = new Rect();
        }
        layout.nfdnb.set(insets.OOoO08(), insets.麃幓谺鱟嵱裃犥姼(), insets.nfdnb(), insets.III1i丨());
        layout.onInsetsChanged(insets);
        u92d4u7165u90c8u552a_2 impl = insets.III1i丨;
        layout.setWillNotDraw((impl.eoxajqxdtd48w0b().equals(iL1Iu4e28i.OOoO08_2.aaphfql)) || layout.OOoO08_3 == null);
        WeakHashMap map = u82f5u7b25_2.III1i丨;
        layout.postInvalidateOnAnimation();
        return impl.nfdnb();
    }

    @Override
    public void onSubscribeResult(String res) {
        WordBook dialog = (WordBook) this.target;
        // The result string isn't read; each call counts one item.
        int current = dialog.learnedCount + 1;
        dialog.learnedCount = current;
        dialog.progressBar.setProgress(current);
        // popup is nulled after dismissal, so later calls past totalCount don't dismiss it again.
        if (dialog.learnedCount >= dialog.totalCount && dialog.popup != null) {
            dialog.popup.dismiss();
            dialog.popup = null;
            dialog.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloadComplete(String filePath, long downloadId) {
        sysInfo aboutActivity = (sysInfo) this.target;
        // Progress goes to 100 for any download. apkPath is kept so the permission callback can
        // install it later.
        aboutActivity.progressBar.setProgress(100);
        aboutActivity.apkPath = filePath;
        if (downloadId == sysInfo.APK_TYPE) {
            // Below API 26 there is no per-app install permission, so the APK installs directly.
            // API 30 and above also skip the check here.
            if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 30) {
                aboutActivity.installApk(filePath);
                return;
            }

            if (!aboutActivity.context.getPackageManager().canRequestPackageInstalls()) {
                // Wraps this dispatcher as the target so the result handler reaches sysInfo
                // through target.target. Request code 2 must match onRequestPermissionsResult.
                aboutActivity.context.requestPermission(2, new ActionDispatcher(1, this), Manifest.permission.REQUEST_INSTALL_PACKAGES);
                return;
            }

            aboutActivity.installApk(aboutActivity.apkPath);

        }
    }

    @Override
    public void onRequestPermissionsResult(int[] grantResults,int requestCode) {
        switch (requestCode) {
            case 2: {
                // An empty result array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActionDispatcher actionDispatcher = (ActionDispatcher)this.target;
                    sysInfo activity = (sysInfo) actionDispatcher.target;
                    activity.installApk(activity.apkPath);
                } else {
                    ActionDispatcher actionDispatcher = (ActionDispatcher)this.target;
                    sysInfo activity = (sysInfo) actionDispatcher.target;
                    // 处理您拒绝权限请求的逻辑
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                    // 设置按钮
                    builder.setPositiveButton("设置", new UpdateDialogListener(activity,0));
                    // 取消按钮
                    builder.setNegativeButton("取消", new UpdateDialogListener(activity,1));
                    // 显示对话框
                    activity.dialog = builder.create();
                    // Both button listeners dismiss through activity.dialog, so it is assigned
                    // before showing.
                    activity.dialog.show();
                }
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (this.kind) {
            case 4: {
                app.nav.III1iu4e28_2 gameView = ((NavigationView)this.target).t0bfhuu;

                if(gameView != null) {

                    return gameView.onNavigationItemSelected(item) == true;
                }
                return false;
            }

            default: {

                int staticField = BottomNavigationView.〇〇08O8〇;
                u6858u768du619fu7874.ou3007ou3007O_2 gameView = ((BottomNavigationView)this.target).eoxajqxdtd48w0b;

                // Returns true only when a listener exists and rejects the item, the reverse of
                // the kind 4 branch.
                return gameView != null && gameView.onNavigationItemSelected(item) != true;
            }
        }
    }

    /**
     * kind 9 leaves target null; any other kind gets a new wrapper around this dispatcher.
     */
    public ActionDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                return;
            default:
                target = new u4e28lLu4e281i.aaphfql_2(this);
                return;
        }
    }

}
