package Ilil;

import adapters.TaskDispatcher;
import cells.CellState;
import app.ads.DialogClickListener;
import files.ErrorLogger;
import keys.BackKeyListener;
import logging.LogUtil;
import app.tasks.MultiTaskRunnable;
import tracking.AppInfo;
import tracking.BaseTask;
import app.core.RequestParams;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.appbar.AppBarLayout;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.app.home.DownloadCallback;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.app.word.WordMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

import compat.ShadowCache;

import listeners.ListRow;

/**
 * One Runnable serves many tasks. kind picks the branch, and owner, arg and extra must be the
 * types that branch casts to.
 */
public final class TaskRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    public final Object owner;
    public final Object arg;
    public final Object extra;

    public TaskRunnable(Object owner, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
        this.extra = extra;
    }

    /**
     * Always builds kind 11, which reaches the default branch: arg is the task, extra the result
     * handler, owner the listener.
     */
    public TaskRunnable(background.BitmapTask task, Handler handler, background.BitmapListener listener) {
        this.kind = 11;
        this.arg = task;
        this.extra = handler;
        this.owner = listener;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                View view = (View) this.extra;
                // With no view or no scroller, the fling simply ends, because nothing reposts this
                // runnable.
                if (view != null) {
                    HeaderScrollBehavior headerBehavior = (HeaderScrollBehavior) this.owner;
                    OverScroller overScroller = headerBehavior.scroller;
                    if (overScroller != null) {
                        // While the scroller is still moving, each frame applies its current y and
                        // reposts for the next frame. The full int range is passed as bounds.
                        boolean computeScrollOffset = overScroller.computeScrollOffset();
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.arg;
                        if (computeScrollOffset) {
                            headerBehavior.setHeaderTopBottomOffset(coordinatorLayout, view, headerBehavior.scroller.getCurrY(), Integer.MIN_VALUE, Integer.MAX_VALUE);
                            WeakHashMap weakHashMap = ShadowCache.cache;
                            view.postOnAnimation(this);
                            return;
                        }
                        // Once the scroller stops, the final step assumes the owner is an
                        // AppBarLayout.BaseBehavior and the view an AppBarLayout.
                        AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) headerBehavior;
                        AppBarLayout appBarLayout = (AppBarLayout) view;
                        baseBehavior.讒蝢竨駺嬕鏋縉崻累概鵛(coordinatorLayout, appBarLayout);
                        if (appBarLayout.O0oO8) {
                            appBarLayout.aaphfql(appBarLayout.o〇o〇O(AppBarLayout.BaseBehavior.鋔煥郈唪(coordinatorLayout)));
                            return;
                        }
                        return;
                    }
                }
                return;
            case 1:
                DialogClickListener dialogClickListener = new DialogClickListener(2, this);
                // arg must be an Activity for the dialog to attach to.
                AlertDialog.Builder builder = new AlertDialog.Builder((Activity) this.arg);
                TextUtils.isEmpty(null);
                if (!TextUtils.isEmpty("确定")) {
                    builder.setNegativeButton("确定", dialogClickListener);
                }
                builder.setTitle("安全警告");
                builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，请安装支付宝后重试。");
                Dialog create = builder.create();
                // Outside touches cannot dismiss the dialog; back-key handling is left to
                // BackKeyListener.
                create.setCanceledOnTouchOutside(false);
                create.setOnKeyListener(new BackKeyListener());
                // A failed show is logged and swallowed, so the runnable never throws.
                try {
                    create.show();
                    return;
                } catch (Throwable th) {
                    LogUtil.log("mspl", "showDialog ");
                    StringWriter stringWriter = new StringWriter();
                    th.printStackTrace(new PrintWriter(stringWriter));
                    stringWriter.toString();
                    return;
                }
            case 2:
                LetterMain letterMain = (LetterMain) this.owner;
                try {
                    FileInputStream fileInputStream = new FileInputStream((File) this.arg);
                    // MediaPlayer only accepts setDataSource in its idle state, so any current
                    // playback is stopped and the player reset first. prepare blocks the calling
                    // thread.
                    if (letterMain.wordPlayer.isPlaying()) {
                        letterMain.wordPlayer.stop();
                    }
                    letterMain.wordPlayer.reset();
                    letterMain.wordPlayer.setDataSource(fileInputStream.getFD());
                    letterMain.wordPlayer.prepare();
                    letterMain.wordPlayer.start();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            case 3:
                try {
                    launch.ActivityLauncher launcher = (launch.ActivityLauncher) this.owner;
                    // Prefers the launcher's activity and falls back to its context. If both are
                    // null, only the ErrActNull2 event is recorded and nothing starts.
                    Activity activity = launcher.activity;
                    if (activity != null) {
                        activity.startActivity((Intent) this.arg);
                        return;
                    }
                    BaseTask.trackEvent(launcher.info, "biz", "ErrActNull2", "");
                    Context context = ((launch.ActivityLauncher) this.owner).info.context;
                    if (context != null) {
                        context.startActivity((Intent) this.arg);
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    BaseTask.trackException(((launch.ActivityLauncher) this.owner).info, "biz", "ErrActEx2", th2);
                    launch.ActivityLauncher failedLauncher = (launch.ActivityLauncher) this.owner;
                    AppInfo.report(failedLauncher.info, failedLauncher.activity, "startActivityEx");
                    // notify needs the monitor of extra, so it must be held here or
                    // IllegalMonitorStateException is thrown. The waiter on extra then reads
                    // result "scheme_failed".
                    synchronized (this.extra) {
                        try {
                            ((launch.ActivityLauncher) this.owner).result = "scheme_failed";
                            this.extra.notify();
                        } catch (Throwable th3) {
                            BaseTask.trackException(((launch.ActivityLauncher) this.owner).info, "biz", "BSAResultEx", th3);
                        }
                    }
                    return;
                }
            case 4:
                AbdcMain abdcMain = (AbdcMain) this.owner;
                try {
                    FileInputStream fileInputStream2 = new FileInputStream((File) this.arg);
                    // Same stop, reset and reload sequence as kind 2, for the countdown player.
                    if (abdcMain.mediaPlayer.isPlaying()) {
                        abdcMain.mediaPlayer.stop();
                    }
                    abdcMain.mediaPlayer.reset();
                    abdcMain.mediaPlayer.setDataSource(fileInputStream2.getFD());
                    abdcMain.mediaPlayer.prepare();
                    abdcMain.mediaPlayer.start();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            case 5:
                WordMain wordMain = (WordMain) this.owner;
                try {
                    FileInputStream fileInputStream3 = new FileInputStream((File) this.arg);
                    // Same sequence again for the word player.
                    if (wordMain.mediaPlayer.isPlaying()) {
                        wordMain.mediaPlayer.stop();
                    }
                    wordMain.mediaPlayer.reset();
                    wordMain.mediaPlayer.setDataSource(fileInputStream3.getFD());
                    wordMain.mediaPlayer.prepare();
                    wordMain.mediaPlayer.start();
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    ((TaskDispatcher) this.extra).restartPlayback();
                    return;
                }
            case 6:
                CellState cellState = (CellState) this.arg;
                // The cell is reset to index 0 and deselected before the row is redrawn, so the
                // redraw shows the cleared state.
                cellState.index = 0;
                cellState.selected = false;
                ((hbGameLink) this.owner).updateCell((LinearLayout) this.extra);
                return;
            case 7:
                // Same playback sequence, but failures go to a DownloadCallback's onPlayFailed.
                hbWordMain hbwordmain = (hbWordMain) this.owner;
                try {
                    FileInputStream fileInputStream4 = new FileInputStream((File) this.arg);
                    if (hbwordmain.player.isPlaying()) {
                        hbwordmain.player.stop();
                    }
                    hbwordmain.player.reset();
                    hbwordmain.player.setDataSource(fileInputStream4.getFD());
                    hbwordmain.player.prepare();
                    hbwordmain.player.start();
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    ((DownloadCallback) this.extra).onPlayFailed();
                    return;
                }
            case 8:
                PayTask.a((PayTask) this.owner, (pay.PayCallback) this.arg, (String) this.extra);
                return;
            case 9:
                download.DownloadState downloadState = (download.DownloadState) this.owner;
                String dir = downloadState.dir;
                // Any existing directory is removed in full and recreated. mkdir makes only the
                // last path segment, so its parent must already exist.
                File file = new File(dir);
                if (file.exists()) {
                    ErrorLogger.deletePath(dir);
                }
                file.mkdir();
                String str = ((request.DownloadRequest) this.arg).url;
                String zipPath = RequestParams.concat(new StringBuilder(), ((download.DownloadState) this.owner).dir, "/downloading.zip");
                TaskDispatcher taskDispatcher = (TaskDispatcher) this.extra;
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                    httpURLConnection.connect();
                    // Any status other than 200, redirects included, becomes an IOException. The
                    // outer catch then marks the download failed.
                    if (httpURLConnection.getResponseCode() != 200) {
                        throw new IOException("Server returned HTTP " + httpURLConnection.getResponseCode());
                    }
                    httpURLConnection.getContentLength();
                    File file2 = new File(zipPath);
                    // A leftover zip from an earlier attempt is removed before writing.
                    if (file2.exists()) {
                        file2.delete();
                    }
                    InputStream inputStream = httpURLConnection.getInputStream();
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file2);
                        try {
                            // The body is copied in 4096-byte chunks until read returns -1 at end
                            // of stream.
                            byte[] bArr = new byte[4096];
                            while (true) {
                                int read = inputStream.read(bArr);
                                if (read == -1) {
                                    break;
                                } else {
                                    fileOutputStream.write(bArr, 0, read);
                                }
                            }
                            // Runs only after the whole body has been written without error.
                            taskDispatcher.unzipAndVerify();
                        } catch (Throwable th4) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable th5) {
                                th4.addSuppressed(th5);
                            }
                            throw th4;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th6) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable th7) {
                                th6.addSuppressed(th7);
                            }
                        }
                        throw th6;
                    }
                    inputStream.close();
                    return;
                } catch (Throwable th10) {
                    LogUtil.logException(th10);
                    ((download.DownloadState) taskDispatcher.target).success = false;
                    return;
                }
            case 10:
                ListRow listRow = (ListRow) this.arg;
                // Same reset-then-redraw order as kind 6, for the game card row.
                listRow.index = 0;
                listRow.selected = false;
                ((gameLink) this.owner).updateCardView((LinearLayout) this.extra);
                return;
            default:
                // Runs the task in the background and posts its result back through the handler.
                Object result = null;
                try {
                    // A task exception is swallowed, so the handler still receives a post, with a
                    // null result on failure.
                    result = ((background.BitmapTask) this.arg).call();
                } catch (Exception e5) {
                }
                ((Handler) this.extra).post(new MultiTaskRunnable(this, result, 21));
                return;
        }
    }
}
