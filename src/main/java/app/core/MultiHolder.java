/*
 * A multi-purpose holder whose kind, fixed by the constructor, decides how its four Object fields
 * owner, payload, view and helper are read. Kind 4 builds an update dialog and kind 3 a countdown
 * confirmation dialog; both fit showDialog, which reads payload as the Dialog and view as its
 * content. Kind 7 wraps a SharedPreferences file for commitPreferences. The five-argument
 * constructor takes its kind from the caller for processRecording. Each method casts the fields to
 * the types its kind stores, so calling it on a holder built for another kind can fail with a
 * ClassCastException.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.Html;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.exercise.TextHeightLayoutListener;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.AudioClickListener;
import com.nordetor.mjxqyy.utilitis.AudioScorer;
import com.nordetor.mjxqyy.utilitis.CancelClickListener;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DialogListener;
import com.nordetor.mjxqyy.utilitis.MarketClickListener;
import com.nordetor.mjxqyy.utilitis.OkClickListener;
import com.nordetor.mjxqyy.utilitis.TaskWorker;
import com.nordetor.mjxqyy.utilitis.UnitInfo;
import com.nordetor.player.video.PlayItem;
import com.nordetor.player.video.RecordToggleClickListener;
import com.nordetor.player.video.videoMain;

import adapters.TaskDispatcher;
import app.ads2.SettingsRecord;
import app.dispatch.TaskRunner;
import app.dorralin.ui.WordListAdapter;
import prineRio.RecordClickListener;
import prineRio.VideoItem;
import appstate.ApiCodes;
import app.tasks.MultiTaskRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class MultiHolder implements TaskWorker {
    /**
     * Fixed per constructor: 4, 3 and 7 for the dialog and preference roles, and caller-chosen for
     * the recording role.
     */
    public final int kind;
    public final Object owner;

    public final Object payload;
    /**
     * view and helper are not final, so commitPreferences and quitIfIdle can replace or clear them
     * after construction.
     */
    public Object view;
    public Object helper;

    /**
     * Builds the update dialog: owner keeps the activity, helper the update listener, view the
     * inflated layout and payload the Dialog that showDialog later fills with that layout.
     */
    public MultiHolder(SplashActivity splashActivity, String release, int isForce, TaskDispatcher updateListener) {
        kind = 4;
        this.helper = updateListener;
        owner = splashActivity;
        View view = LayoutInflater.from(splashActivity).inflate(R.layout.dialog_update, null);
        this.view = view;
        Dialog dialog = new Dialog(splashActivity, R.style.DialogTools);
        payload = dialog;
        TextView tvDetail = (TextView) view.findViewById(R.id.tvDetail);

        // release is parsed as HTML, so tags in it are rendered rather than shown as text.
        tvDetail.setText(Html.fromHtml(release));

        ViewTreeObserver viewTreeObserver = tvDetail.getViewTreeObserver();
        // The listener is registered before the view is laid out, so it fires after the detail
        // text gets its size; the 1 is passed through unchanged.
        viewTreeObserver.addOnGlobalLayoutListener(new TextHeightLayoutListener(tvDetail, 1));
        Button btOK = (Button) view.findViewById(R.id.btOK);
        Button btCancel = (Button) view.findViewById(R.id.btCancel);
        Button btMarket = (Button) view.findViewById(R.id.btMarket);
        // An isForce of 2 hides Cancel, and GONE also frees its space; any other value keeps it
        // visible.
        if (isForce == 2) {
            btCancel.setVisibility(View.GONE);
        }
        btCancel.setText("取消");
        btOK.setVisibility(View.VISIBLE);
        // Each click listener is given this holder, through which the dialog in payload and the
        // update listener in helper are reachable.
        btOK.setOnClickListener(new OkClickListener(this));
        btMarket.setOnClickListener(new MarketClickListener(this));
        btCancel.setOnClickListener(new CancelClickListener(this));

        final TextView tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        tvCompany.setText("Example Studio");
        TextView tvCopyright = (TextView) view.findViewById(R.id.tvCopyright);
        tvCopyright.setText("CopyRight© 2020-2025 ICP00000000");
    }

    /**
     * Builds the countdown dialog: owner keeps the DialogListener and helper the OK button, which
     * starts disabled with the disabled background.
     */
    public MultiHolder(
            Context context, String title, boolean isConfirmDialog, DialogListener listener) {
        this.kind = 3;
        owner = listener;
        Dialog dialog = new Dialog(context, R.style.DialogTools);
        payload = dialog;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_countdown, null);
        view = dialogView;
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        TextView tvDetail = (TextView) dialogView.findViewById(R.id.tvDetail);
        tvTitle.setText("重要提示");
        tvDetail.setText(Html.fromHtml(title));
        Button btOK = (Button) dialogView.findViewById(R.id.btOK);
        helper = btOK;
        btOK.setEnabled(false);
        btOK.setBackgroundResource(R.drawable.selector_button_disabled);
        // 8000 ms divided by 1000 gives 8, so the label starts at 8 seconds; showDialog passes the
        // same 8000 to its timer.
        int secondsRemaining = 8000 / 1000;
        // Locale.getDefault() formats the number in the device locale.
        String text = String.format(Locale.getDefault(), "确定(%d)秒", secondsRemaining);
        btOK.setText(text);
        btOK.setOnClickListener(new UnitInfo(this));
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        // For a confirm dialog Cancel is INVISIBLE, which keeps its space in the layout, and gets
        // no listener; otherwise it is labelled and wired.
        if (isConfirmDialog) {
            btCancel.setVisibility(View.INVISIBLE);
        } else {
            btCancel.setText("取消");
            btCancel.setOnClickListener(new AudioClickListener(this));
        }
    }

    /**
     * Wraps one SharedPreferences file: payload holds the name and owner the context; view stays
     * null when the context is null, and helper stays null until an editor is assigned.
     */
    public MultiHolder(Context context, String preferenceName) {
        this.kind = 7;
        this.view = null;
        this.helper = null;
        this.payload = preferenceName;
        this.owner = context;
        if (context != null) {
            view = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
    }

    /**
     * kind comes from i; processRecording treats 5 and 6 specially and any other value as the rhyme page.
     */
    public MultiHolder(Object listener, String src, Object streams, String dest, int i) {
        // All four values are stored as given, without checks; processRecording casts them later
        // according to kind.
        kind = i;
        owner = listener;
        payload = src;
        view = streams;
        helper = dest;
    }

    /**
     * Each branch posts its UI changes with runOnUiThread, so the conversion and scoring can run
     * off the main thread.
     */
    @Override
    public void processRecording() {
        switch (kind) {
            case 5:
                // video page: convert the recording to wav, then score and play it
                videoMain listener = ((RecordToggleClickListener) owner).main;
                // playState becomes 2 before the conversion starts and goes back to 0 only when no
                // wav file results.
                listener.playState = 2;
                listener.activity.runOnUiThread(new TaskRunner(19, this));
                String srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                // The wav path appends .wav to payload, so a payload of /a/rec gives /a/rec.wav;
                // the pcm source is built from the same base with _out.pcm.
                String destPath = (String) payload + ".wav";
                CommonUtils.pcmToWav(srcPath, destPath);
                if (RequestParams.fileExists(destPath)) {
                    PlayItem item = (PlayItem) view;
                    // Scoring runs only when the item's count is above 0, but the
                    // MultiTaskRunnable with the wav path is posted either way.
                    if (item.count > 0) {
                        int key = listener.currentUnit._id;
                        String type = listener.currentAudio;
                        TaskDispatcher taskDispatcher = new TaskDispatcher(listener, type, 15);
                        // The scorer reference is not kept; the TaskDispatcher built with code 15
                        // carries the page and its current audio into it.
                        new AudioScorer(item.url, (String) helper, destPath, key, taskDispatcher);
                    }
                    listener.activity.runOnUiThread(new MultiTaskRunnable(this, destPath, 8));
                } else {
                    // When no wav was produced, playState returns to 0 and the label, on the UI
                    // thread, reports no recording.
                    listener.playState = 0;
                    listener.activity.runOnUiThread(() -> {
                        listener.playRecordLabel.setText("无录音");
                        listener.playRecordIcon.setImageLevel(0);
                    });
                }
                break;

            case 6:
                // word list: convert and score the recording unless playback is running
                WordListAdapter adapter = (WordListAdapter) owner;
                // When pageTag.expanded is true nothing happens here: no conversion, no state
                // change and no UI post.
                if (!adapter.pageTag.expanded) {
                    srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                    destPath = (String) payload + ".wav";
                    CommonUtils.pcmToWav(srcPath, destPath);
                    if (RequestParams.fileExists(destPath)) {
                        SettingsRecord record = (SettingsRecord) view;
                        HomeImageCallback downloadCallback = new HomeImageCallback(16, this);
                        // Scoring here uses key 0 and a HomeImageCallback with code 16 instead of
                        // a TaskDispatcher.
                        new AudioScorer(record.name, (String) helper, destPath, 0, downloadCallback);
                        // The record is marked not editable and required, with defaultValue
                        // holding the wav path, before the UI refresh is posted.
                        record.editable = false;
                        record.required = true;
                        record.defaultValue = destPath;
                        adapter.main.activity.runOnUiThread(new TaskRunner(21, this));
                    }
                }
                break;

            default:
                // rhyme page: same flow as the video page unless the page was stopped
                rhymeMain rhymeListener = ((RecordClickListener) owner).rhyme;
                // A destroyed page is skipped entirely, so no state or view is touched once it has
                // stopped.
                if (!rhymeListener.destroyed) {
                    rhymeListener.playState = 2;
                    rhymeListener.activity.runOnUiThread(new TaskRunner(24, this));
                    srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                    destPath = (String) payload + ".wav";
                    CommonUtils.pcmToWav(srcPath, destPath);
                    if (RequestParams.fileExists(destPath)) {
                        VideoItem videoItem = (VideoItem) view;
                        if (videoItem.count > 0) {
                            // The key comes from the static ApiCodes.apiCode, not from a unit id
                            // as on the video page.
                            int key = ApiCodes.apiCode;
                            String type = rhymeListener.pendingAudioPath;
                            TaskDispatcher taskDispatcher = new TaskDispatcher(rhymeListener, type, 18);
                            new AudioScorer(videoItem.url, (String) helper, destPath, key, taskDispatcher);
                        }
                        rhymeListener.activity.runOnUiThread(new MultiTaskRunnable(this, destPath, 18));
                    } else {
                        rhymeListener.playState = 0;
                        rhymeListener.activity.runOnUiThread(() -> {
                            rhymeListener.playRecordText.setText("无录音");
                            rhymeListener.playRecordIcon.setImageLevel(0);
                        });
                    }
                }
                break;
        }
    }

    /**
     * Under the payload lock, quits the HandlerThread only when the Handler has no pending message
     * whose what is 1, then clears both references; if such a message is queued it does nothing.
     */
    public void quitIfIdle() {
        synchronized (payload) {
            if (!((Handler) helper).hasMessages(1)) {
                ((HandlerThread) view).quit();
                view = null;
                helper = null;
            }
        }
    }

    /**
     * Does nothing when payload is null or the Dialog has no window; otherwise view becomes the
     * window content, so it must be a View.
     */
    public void showDialog() {
        Dialog dialog = (Dialog) payload;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) view);
            // Width is 0.88 times MainApp.screenWidth, truncated: 1080 gives 950. -2 lets the
            // height wrap its content.
            dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), -2);
            // Not cancelable and not closed by outside touches, so neither Back nor a tap outside
            // closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The timer gets this holder, 8000 ms and code 13, and starts only after show, so the
            // countdown begins with the dialog visible.
            new TaskCountDownTimer(this, 8000, 13).start();
        }
    }

    /**
     * Commits the editor in helper if one was set, then, if preferences were loaded and the
     * context is present, fetches the SharedPreferences again by the name in payload and stores
     * them in view.
     */
    public void commitPreferences() {
        System.currentTimeMillis();
        SharedPreferences.Editor editor = (SharedPreferences.Editor) helper;
        if (editor != null) {
            // commit() writes synchronously and blocks until the write finishes, unlike apply().
            editor.commit();
        }
        SharedPreferences prefs = (SharedPreferences) view;
        if (prefs != null) {
            Context ctx = (Context) owner;
            if (ctx != null) {
                String prefName = (String) payload;
                view = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            }
        }
    }
}
