package com.nordetor.mjxqyy;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.TaskDispatcher;
import app.ads.SplashCallbacks;
import app.ads2.NoteRecord;
import app.core.MultiHolder;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

/**
 * Launcher: logs the user in (as a guest on a first start), takes the settings, the adverts and
 * the update notice of the login reply, fetches the advert files, then starts Advert.
 */
public class SplashActivity extends BaseActivity {
    public static final int LOGIN_REQUEST = 12;
    public static final long DOWNLOAD_REQUEST = 8;
    public static long downloadId;

    public int readyCount;
    public int requiredCount;
    public String dialogTitle = "请选择登录方式";
    public ProgressBar progressBar;
    public TextView progressText;
    public String apkPath;
    public AlertDialog installDialog;
    public DownloadTask downloadTask;
    public Handler progressHandler;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the update download's progress until the download manager reports its end.
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                progressBar.setProgress(percent);
                progressText.setText("正在下载更新：" + percent + "%");
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED)
                    progressHandler.postDelayed(this, 200L);
            } else if (cursor != null) {
                cursor.close();
            }
        }
    };
    public SplashCallbacks callbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.pbProgress);
        progressText = (TextView) findViewById(R.id.tvProgress);
        callbacks = new SplashCallbacks(this);
        // A first start has no user yet: the notice asks to accept the policy and licence, then
        // logs in as a guest (or exits). Later starts log in again as the stored user, so the
        // server can send the current settings and adverts.
        if (MainApp.settings.needLogin)
            new MultiHolder(this, "欢迎使用！请阅读《隐私政策》和《许可协议》，同意后开始使用。", false, callbacks).showDialog();
        else
            onLoginSuccess();
    }

    public void onLoginSuccess() {
        int userIndex = getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getInt("UserIndex", 0);
        new HttpPostTask(this).userLogin(String.valueOf(1), String.valueOf(userIndex));
    }

    /**
     * The login reply: [0 userId, 1 userIndex, 2 bookTotal, 3 logTimes, 4 settings {name: value},
     * 5 adverts [[type, fileName, url, level, actionType, link]...], 6 newest version code,
     * 7 update mode (0 none, 1 may, 2 must), 8 release notes, 9 update file name].
     */
    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        if (requestCode != 1 || arrays == null)
            return;
        MainApp.settings.saveUserId(this, arrays.optInt(0));
        SharedPreferences.Editor editor = getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
        editor.putInt("UserIndex", arrays.optInt(1));
        editor.apply();
        MainApp.settings.needLogin = MainApp.settings.userId == 0;
        MainApp.settings.bookTotal = arrays.optInt(2);
        MainApp.settings.logTimes = arrays.optInt(3);
        JSONObject values = arrays.optJSONObject(4);
        if (values != null) {
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                MainApp.settings.extras.put(key, values.optString(key));
            }
        }
        ArrayList adverts = new ArrayList();
        JSONArray rows = arrays.optJSONArray(5);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            NoteRecord rec = new NoteRecord();
            rec.type = row.optInt(0);
            rec.fileName = row.optString(1);
            rec.url = row.optString(2);
            rec.level = row.optInt(3);
            rec.actionType = row.optInt(4);
            rec.link = row.optString(5);
            adverts.add(rec);
        }
        MainApp.settings.adverts = adverts;
        MainApp.settings.updateMode = arrays.optInt(7);
        MainApp.settings.fileName = arrays.optString(9);
        if (MainApp.settings.updateMode > 0 && arrays.optInt(6) > Integer.parseInt("10000600")) {
            MultiHolder dialog = new MultiHolder(this, arrays.optString(8), MainApp.settings.updateMode,
                    new TaskDispatcher(this, arrays, 0));
            dialog.showDialog();
        } else {
            proceed(arrays);
        }
    }

    /** Fetches the advert files that are not yet stored; enterApp runs once all have arrived. */
    public void proceed(JSONArray payload) {
        File dir = new File(MainApp.filesDirPath + "/advs/");
        dir.mkdirs();
        ArrayList<NoteRecord> missing = new ArrayList<>();
        for (Object item : MainApp.settings.adverts) {
            NoteRecord rec = (NoteRecord) item;
            if (!new File(dir, rec.fileName).exists())
                missing.add(rec);
        }
        readyCount = 0;
        requiredCount = missing.size();
        if (requiredCount == 0) {
            enterApp();
            return;
        }
        for (NoteRecord rec : missing) {
            new DownloadTask(0, callbacks).executeOnExecutor(
                    HttpPostTask.cachedExecutor, rec.url, dir + "/" + rec.fileName);
        }
    }

    /** Starts Advert, with the splash advert when an image or video advert file is stored. */
    public void enterApp() {
        int hasAdv = 0;
        for (Object item : MainApp.settings.adverts) {
            NoteRecord rec = (NoteRecord) item;
            if ((rec.type == 1 || rec.type == 2) && new File(MainApp.filesDirPath + "/advs/" + rec.fileName).exists()) {
                hasAdv = 1;
                break;
            }
        }
        Intent intent = new Intent(this, Advert.class);
        intent.putExtra("hasadv", hasAdv);
        startActivity(intent);
        finish();
    }

    public void installApk(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: back from the screen that allows installing unknown apps
        if (requestCode == 3 && Build.VERSION.SDK_INT >= 26 && getPackageManager().canRequestPackageInstalls())
            installApk(apkPath);
    }
}
