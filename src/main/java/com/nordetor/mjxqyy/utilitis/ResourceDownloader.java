/*
 * start derives a file name and runs DownloadTask mode 0 into filesDirPath/app/.
 * onDownloadComplete runs on the main thread, reads the file back, and builds the dialog in code:
 * a title chosen by mode, a WebView that takes the remaining height, and a close button. The close
 * button's listener is given this instance, which holds the dialog.
 */
package com.nordetor.mjxqyy.utilitis;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches one of the product-info pages (mode 1 licence, 2 policy, 0 children's privacy; the url
 * comes from the gethtml reply) into filesDirPath/app/ and shows it in a dialog with a close button.
 */
public final class ResourceDownloader implements LoginResultListener {
    public final int mode;
    public final Activity activity;
    public final String url;
    /**
     * Assigned only once a page has been read successfully.
     */
    public Dialog dialog;

    public ResourceDownloader(int mode, Activity activity, String url) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    public void start() {
        // Without a url nothing is downloaded and no dialog appears.
        if (url == null || url.isEmpty()) {
            return;
        }
        // For example, ".../docs/policy.html" gives policy.html; with no last segment, mode 2
        // gives page2.html.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "page" + mode + ".html";
        }
        // Fetching the same name again overwrites the earlier copy.
        String path = MainApp.filesDirPath + "/app/" + name;
        new DownloadTask(0, this).executeOnExecutor(HttpPostTask.cachedExecutor, url, path);
    }

    @Override
    public void onDownloadComplete(String path) {
        // Nothing is shown once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        // After a failed download, path is DownloadTask's error text; readText returns null when
        // no file by that name exists, and the toast is shown.
        String html = readText(path);
        if (html == null) {
            android.widget.Toast.makeText(activity, "文件下载失败。", android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(mode == 1 ? "许可协议" : mode == 2 ? "政策说明" : "儿童隐私保护协议");
        title.setTextSize(18.0f);
        title.setPadding(24, 24, 24, 12);
        layout.addView(title);
        WebView webView = new WebView(activity);
        // The page is loaded from the string with no base URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Height 0 with weight 1 lets the WebView fill the space between the title and the button.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new DismissDialogClickListener(this));
        layout.addView(close);
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.show();
        if (dialog.getWindow() != null) {
            // 90% by 80% of the screen; for example, 1080×1920 gives 972×1536.
            dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.9f), (int) (MainApp.screenHeight * 0.8f));
        }
    }

    /** The downloaded file's text, or null when the download failed. */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because one read may
            // return fewer bytes, and it stops early at end of file; only the bytes actually read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
