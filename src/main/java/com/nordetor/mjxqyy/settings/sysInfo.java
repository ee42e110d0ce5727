/*
 * Settings page that wires six rows to one SysInfoClickListener and reacts to two server replies.
 * A version reply (funcid 90) that is newer than the built-in threshold removes any old copy of
 * the named APK, builds a signed download query and starts a DownloadTask whose listener is an
 * ActionDispatcher, and keeps the download id in APK_TYPE. A user-lookup reply (92) saves the
 * found id, closes every activity and restarts at Advert. onActivityResult resumes an install once
 * the user has allowed unknown-source installs.
 */
package com.nordetor.mjxqyy.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.main.ActionDispatcher;
import app.main.SysInfoClickListener;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * System settings: logout, exit, clear cache, find back the user, update the app and the sound
 * settings page, each row handled by SysInfoClickListener. Replies: 90 the newest version
 * [versionCode, versionName, apk file name, notes], 92 the user of this device [userId].
 */
public class sysInfo extends BaseFragment {
    /** Download id of the running APK download; ActionDispatcher installs that one. */
    public static long APK_TYPE = -1;
    public AlertDialog dialog;
    public JSONArray updateInfo;
    public ProgressBar progressBar;
    /**
     * onActivityResult starts the install only when this is non-null.
     */
    public String apkPath;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "SysInfo";
        return inflater.inflate(R.layout.fragment_sysinfo, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.adManager.bookTitle, "系统设置");
        progressBar = rootView.findViewById(R.id.pbUpdate);
        // Hidden until a version reply starts a download.
        progressBar.setVisibility(View.GONE);
        SysInfoClickListener listener = new SysInfoClickListener(this);
        int[] rows = {R.id.llLogout, R.id.llExit, R.id.llClearCache, R.id.llFindBackUser, R.id.llUpdate, R.id.llSoundSetting};
        for (int row : rows)
            rootView.findViewById(row).setOnClickListener(listener);
    }

    /** Hands the downloaded APK to the package installer. */
    public final void installApk(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start as its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: back from the screen that allows installing unknown apps
        if (requestCode == 3 && apkPath != null && Build.VERSION.SDK_INT >= 26
                && activity.getPackageManager().canRequestPackageInstalls())
            installApk(apkPath);
    }

    @Override
    public final void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        if (requestCode == 90) {
            // optLong gives 0 for a missing or non-numeric element, so a null or malformed reply
            // counts as up to date. Only a versionCode above 10000600 starts a download; for
            // example 10000601 does, and 10000600 does not.
            if (arrays == null || arrays.optLong(0, 0) <= 10000600L) {
                Toast.makeText(activity, "您使用的已是最新版本。", Toast.LENGTH_LONG).show();
                return;
            }
            updateInfo = arrays;
            MainApp.settings.fileName = arrays.optString(2, "");
            // Any file left under this name by an earlier download is removed before the new one
            // starts.
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (file.exists())
                file.delete();
            HashMap<String, String> params = new HashMap<>();
            params.put("appid", "com.nordetor.mjxqyy");
            params.put("userid", String.valueOf(MainApp.settings.userId));
            params.put("filename", MainApp.settings.fileName);
            params.put("nonce", CommonUtils.randomString(6));
            params.put("appversion", MainApp.appVersion);
            params.put("api", "3");
            // Seconds since the epoch, cast to int.
            params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
            params.put("funcid", String.valueOf(97));
            String query;
            try {
                // If signing throws, the query is empty and the download still starts without
                // parameters.
                query = CommonUtils.buildSignedQuery(params, 1);
            } catch (Exception e) {
                query = "";
            }
            DownloadTask task = new DownloadTask(activity, "https://app.example/v3/Ufiles/download" + query, MainApp.settings.fileName);
            task.listener = new ActionDispatcher(0, this);
            // start() returns the id that APK_TYPE keeps.
            APK_TYPE = task.start();
            // Indeterminate, because this page receives no byte progress.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        } else if (requestCode == 92) {
            // A null reply, or an id of zero or below, means no user was found for this device.
            int userId = arrays == null ? 0 : arrays.optInt(0, 0);
            if (userId <= 0) {
                Toast.makeText(activity, "未找到本设备的用户信息。", Toast.LENGTH_LONG).show();
                return;
            }
            // The found user is stored and the app restarts at Advert as that user.
            MainApp.settings.saveUserId(activity, userId);
            Toast.makeText(activity, "已找回用户：A" + userId, Toast.LENGTH_LONG).show();
            // Every open activity is finished first, so the restarted app holds no screens of the
            // previous user.
            MainApp.finishActivities();
            Intent intent = new Intent(MainApp.instance, Advert.class);
            intent.putExtra("hasadv", 0);
            startActivity(intent);
        }
    }
}
