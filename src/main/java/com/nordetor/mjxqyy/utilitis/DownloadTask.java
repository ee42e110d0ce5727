/*
 * Two independent paths share this class. In the AsyncTask path, doInBackground runs on a worker
 * thread, chooses fetch or synthesize by mode, and returns either the destination path or an error
 * text; onPostExecute then hands that string to callback on the main thread. In the
 * download-manager path (mode 2), start() enqueues the request and registers a receiver that waits
 * for the completion broadcast carrying its own id. fetch and synthesize both rewrite the url
 * through HttpPostTask.localUrl, create missing parent folders, and delete the destination on an
 * IOException.
 */
package com.nordetor.mjxqyy.utilitis;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads files. Two uses:
 * - new DownloadTask(mode, listener).executeOnExecutor(executor, url, path): mode 0 fetches url
 *   into path; mode 1 asks a speech service (url, key, path, text) for the spoken text and saves
 *   the audio into path. The listener gets the path, or an error text when nothing was saved.
 * - new DownloadTask(activity, url, fileName) + listener + start(): hands the file to the system
 *   download manager (app downloads folder) and returns the download id; listener.onDownloaded
 *   is called when it is done.
 */
public final class DownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * 0 fetch, 1 speech, 2 download manager; doInBackground treats every value other than 1 like
     * 0.
     */
    public final int mode;
    /**
     * Set only by the AsyncTask constructor; when it is null the result is dropped.
     */
    public LoginResultListener callback;

    public Activity activity;
    public String url;
    public String fileName;
    /**
     * Assigned by the caller after construction; it is read only when the broadcast arrives, so it
     * can be set at any time before the download completes.
     */
    public ActivityListener listener;
    /**
     * Stays -1 until enqueue; the receiver compares it with each broadcast's id.
     */
    public long downloadId = -1;

    public DownloadTask(int mode, LoginResultListener callback) {
        this.mode = mode;
        this.callback = callback;
    }

    public DownloadTask(Activity activity, String url, String fileName) {
        this.mode = 2;
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    protected String doInBackground(String... params) {
        // Mode 1 expects url, key, path, text in that order. On success it returns params[2], so
        // callers can compare the result with the path they asked for: ("u", "k", "/x/a.mp3",
        // "hi") gives "/x/a.mp3", or "speech failed: hi" on failure.
        if (mode == 1) {
            if (params.length < 4) {
                return "no speech request";
            }
            return synthesize(params[0], params[1], params[2], params[3]) ? params[2] : "speech failed: " + params[3];
        }
        if (params.length < 2) {
            return "no file to download";
        }
        // Mode 0 expects url, path; a failure returns an error text beginning "download failed: "
        // in place of the path.
        return fetch(params[0], params[1]) ? params[1] : "download failed: " + params[0];
    }

    @Override
    protected void onPostExecute(String path) {
        if (callback != null) {
            callback.onDownloadComplete(path);
        }
    }

    /**
     * Copies the file at url (through the local server rewrite) into path; false on any failure
     * (a partial file is removed).
     */
    public static boolean fetch(String url, String path) {
        // A null path returns false before anything touches the disk.
        if (url == null || url.isEmpty() || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing,
            // FileOutputStream throws and the catch below returns false.
            dir.mkdirs();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpPostTask.localUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A non-200 reply returns before the file is opened, so any file already at path is
            // left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Both streams are closed before true is returned.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // This also removes any file at path when the failure came before the copy, for
            // example on connect.
            file.delete();
            return false;
        } finally {
            // Runs on every exit, including the early false returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts text=...&key=... to the speech url and saves the audio it answers with into path.
     */
    public static boolean synthesize(String url, String key, String path, String text) {
        if (url == null || url.isEmpty() || text == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpPostTask.localUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The body has to be written before getResponseCode, which sends the request and waits
            // for the reply.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null key is sent as empty. Both values are URL-encoded as UTF-8, so text "a b" is
            // sent as "a+b".
            byte[] body = ("text=" + URLEncoder.encode(text, "UTF-8") + "&key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")).getBytes("UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read so the
        // last chunk is not padded.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Enqueues the download with the system download manager; the id, or -1 when it could not
     * be enqueued.
     */
    public long start() {
        // The application context keeps the receiver registered independently of the activity.
        final Context context = activity.getApplicationContext();
        final File dest = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        // Applies the same local url rewrite as fetch.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HttpPostTask.localUrl(url)));
        request.setDestinationUri(Uri.fromFile(dest));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The id is stored before the receiver exists, so the receiver can match its broadcast as
        // soon as it is registered.
        downloadId = manager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completion broadcasts arrive for other downloads too, and those are ignored.
                if (id != downloadId) {
                    return;
                }
                // The receiver unregisters itself on the first matching broadcast, so listener is
                // told at most once for each start().
                context.unregisterReceiver(this);
                if (listener != null) {
                    listener.onDownloaded(dest.getAbsolutePath(), id);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33, a receiver registered at run time needs an export flag. It is exported so
        // the download manager's broadcast, which comes from another process, can reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Returns right after enqueueing; completion is reported later through listener.
        return downloadId;
    }
}
