/*
 * Routes callbacks from games, dialogs, downloads, scoring and permission requests to the object
 * stored in target, casting target to the type each callback expects. Only onGameResult reads
 * kind; every other method assumes the caller paired the dispatcher with the matching target type.
 * Game wins advance shared state in ApiCodes and restart the game. App updates flow from
 * onDownloaded, through a permission request, back into onPermissionResult. Confirmation choices
 * clear preferences or cached directories.
 */
package app.main;

import app.ads.BeforeMainDialog;
import app.ads.ExitRunnable;
import adapter.UnitListAdapter;
import appstate.ApiCodes;
import phonetics.FollowRecordWorker;
import app.ads2.BaseRecord;
import app.ads2.UserProfile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;


import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.games.gameCross;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;
import com.nordetor.mjxqyy.settings.sysInfo;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;
import com.nordetor.mjxqyy.utilitis.PermissionCallback;
import com.nordetor.mjxqyy.utilitis.ActivityListener;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;



public class ActionDispatcher implements ActivityListener,
        ExamplesCallback,LoginResultListener, ConfirmDialog.DialogListener, PermissionCallback {
    /**
     * Selects the game branch in onGameResult: 12 treats target as gameCross, and any other value
     * treats it as gameLink.
     */
    public final int kind;
    /**
     * Each method casts this to its own expected type, so a mismatched pairing fails with
     * ClassCastException.
     */
    public Object target;

    public ActionDispatcher(int kind, Object target){
        this.kind = kind;
        this.target = target;
    }






    /**
     * Both branches are identical apart from the view type: beforeBackNavigation runs first, then
     * either another game starts in place or navigation returns to the unit list.
     */
    public void onGameResult(boolean res) {

        switch (this.kind) {
            case 12: {
                gameCross gameView = (gameCross) this.target;
                if (res) {
                    gameView.activity.beforeBackNavigation();
                    // When gameMode is -100, the dialog shows if the ad isn't loaded and ads
                    // are on. Otherwise the next level of the run starts.
                    if (ApiCodes.gameMode == -100) {

                        if (!MainApp.adManager.loaded && !MainApp.adsDisabled) {
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            // Endless mode keeps gameMode at -100 and only bumps levelIndex, so
                            // startNewGame picks up the next level from shared state.
                            ApiCodes.levelIndex ++;
                            gameView.startNewGame();
                        }
                    } else {
                        // Advances to the item after gameMode. With no item, it returns to the
                        // unit list. With accessLevel at zero or below, it returns there and also
                        // shows the dialog.
                        BaseRecord vocabItem = (BaseRecord) ApiCodes.unitList.get(ApiCodes.gameMode + 1);
                        if (vocabItem == null) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                        } else if (vocabItem.accessLevel <= 0) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            // The found item's index becomes the new gameMode, so the next win
                            // looks one step beyond it. For example, gameMode 3 looks up 4, and if
                            // that item's index is 4, the following win looks up 5.
                            ApiCodes.unitId = String.valueOf(vocabItem.unitId);
                            ApiCodes.gameMode = vocabItem.index;
                            gameView.startNewGame();
                        }
                    }

                } else {
                    // A loss leaves for the unit list without starting another game.
                    gameView.activity.beforeBackNavigation();
                    gameView.activity.navController.navigate(R.id.id_gameunit);
                }
                return;
            }
            default: {
                gameLink gameView = (gameLink) this.target;
                if (res) {
                    gameView.activity.beforeBackNavigation();
                    if (ApiCodes.gameMode == -100) {

                        if (!MainApp.adManager.loaded && !MainApp.adsDisabled) {
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.levelIndex ++;
                            gameView.startNewGame();
                        }
                    } else {
                        BaseRecord vocabItem = (BaseRecord) ApiCodes.unitList.get(ApiCodes.gameMode + 1);
                        if (vocabItem == null) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                        } else if (vocabItem.accessLevel <= 0) {
                            gameView.activity.navController.navigate(R.id.id_gameunit);
                            new BeforeMainDialog(gameView.activity).show();
                        } else {
                            ApiCodes.unitId = String.valueOf(vocabItem.unitId);
                            ApiCodes.gameMode = vocabItem.index;
                            gameView.startNewGame();
                        }
                    }

                } else {
                    gameView.activity.beforeBackNavigation();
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
    public void onDialogResult(int choice,int action) {
        switch(action) {
            // Choice 1 wipes the YSMJFiles preferences and then posts ExitRunnable 500 ms later.
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the UI thread.
            case 6: {
                if(choice==1) {
                    // For this action, target must be a SysInfoClickListener, whose info field
                    // gives the activity used to reach the application context.
                    SysInfoClickListener listener = (SysInfoClickListener) this.target;
                    Context context = listener.info.activity.getApplicationContext();
                    SharedPreferences sharedPref = context.getSharedPreferences("YSMJFiles",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.clear();
                    editor.apply();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new ExitRunnable(3), 500);
                }
                return;
            }

            // Choice 1 empties the current book's folder, which is named from adManager.bookId,
            // plus the fixed cache folders under filesDirPath. Any other choice or action does
            // nothing.
            case 10: {
                if(choice==1) {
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


    @Override
    public void onResult(int index, String scoreStr, int totalProblems, String tableName) {
        // Target is a FollowRecordWorker whose adapter host is a PhoneticFollow screen; index,
        // totalProblems and tableName are not read.
        FollowRecordWorker gameView = (FollowRecordWorker) this.target;
        // Updates are dropped once the host is destroyed.
        if(((PhoneticFollow)(gameView.adapter.host)).destroyed) return;
        // A null or empty score string counts as 0. Otherwise the text is parsed and then floored,
        // so "87.6" becomes 87. A non-numeric string makes parseFloat throw NumberFormatException.
        float score = 0.0f;
        if (TextUtils.isEmpty(scoreStr) == false) {
            score = Float.parseFloat(scoreStr);
        }

        gameView.profile.score = (int) Math.floor(score);


        gameView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadComplete(String res) {
        // Counts each finished download against pendingCount and advances the bar. With
        // pendingCount 5, the fifth call reaches 5, dismisses the popup and refreshes the list;
        // res is not read.
        WordBook dialog = (WordBook) this.target;
        int current = dialog.loadedCount + 1;
        dialog.loadedCount = current;
        dialog.loadingBar.setProgress(current);
        // popupWindow is nulled after dismissal, so later calls past pendingCount don't dismiss it again.
        if (dialog.loadedCount >= dialog.pendingCount && dialog.popupWindow != null) {
            dialog.popupWindow.dismiss();
            dialog.popupWindow = null;
            dialog.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloaded(String filePath, long downloadId) {
        sysInfo aboutActivity = (sysInfo) this.target;
        aboutActivity.progressBar.setProgress(100);
        aboutActivity.apkPath = filePath;
        // Only the APK download id triggers installation; other ids just fill the bar and record
        // the path. Below API 26 and from API 30 up, installation runs at once. On API 26 to 29
        // the app first checks whether it may request package installs.
        if (downloadId == sysInfo.APK_TYPE) {
            if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 30) {
                aboutActivity.installApk(filePath);
                return;
            }

            if (!aboutActivity.activity.getPackageManager().canRequestPackageInstalls()) {
                // This dispatcher becomes the target of a new one, so onPermissionResult must
                // unwrap two levels to reach the sysInfo screen. Request code 2 matches the case
                // handled there.
                aboutActivity.activity.requestPermission(2, new ActionDispatcher(1, this), Manifest.permission.REQUEST_INSTALL_PACKAGES);
                return;
            }

            aboutActivity.installApk(aboutActivity.apkPath);

        }
    }

    /**
     * Runs on the wrapper dispatcher created in onDownloaded and handles only request code 2; any
     * other code is ignored.
     */
    @Override
    public void onPermissionResult(int[] grantResults,int requestCode) {
        switch (requestCode) {
            case 2: {
                // A granted first result installs from the apkPath saved in onDownloaded. An empty
                // or denied result instead shows a dialog whose two buttons route to
                // UpdateDialogListener with choice 0 or 1.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActionDispatcher actionDispatcher = (ActionDispatcher)this.target;
                    sysInfo activity = (sysInfo) actionDispatcher.target;
                    activity.installApk(activity.apkPath);
                } else {
                    ActionDispatcher actionDispatcher = (ActionDispatcher)this.target;
                    sysInfo activity = (sysInfo) actionDispatcher.target;
                    // 处理您拒绝权限请求的逻辑
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                    // 设置按钮
                    builder.setPositiveButton("设置", new UpdateDialogListener(activity,0));
                    // 取消按钮
                    builder.setNegativeButton("取消", new UpdateDialogListener(activity,1));
                    // 显示对话框
                    activity.dialog = builder.create();
                    // The dialog is kept on the screen so that UpdateDialogListener can dismiss it
                    // after either button.
                    activity.dialog.show();
                }
            }
        }
    }

}
