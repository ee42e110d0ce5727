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

import androidx.appcompat.view.menu.iL1Iu4e28i_2;
import androidx.appcompat.view.menu.lli1Lu4e28ll_2;
import androidx.appcompat.view.menu.u4e28llu4e281LLi_2;
import androidx.viewpager2.widget.ViewPager2;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.exercise.TextLayoutListener;
import com.nordetor.app.home.DownloadCallback;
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
import app.a11y.AccessibilityAction;
import app.actionmode.ActionModeHandle;
import app.actionmode.Wrapper;
import app.ads2.SettingsRecord;
import app.blocking.BlockingRunnable;
import app.blocking.ResultTask;
import app.dispatch.TaskRunner;
import app.fonts.FontsCallback;
import app.dorralin.ui.WordListAdapter;
import app.maputils.ListBuilder;
import app.maputils.ListRegistry;
import app.maputils.SimpleMap;
import app.menuitem.CompatMenuItem;
import app.pools.ObjectPool;
import prineRio.RecordClickListener;
import prineRio.VideoItem;
import app.state.ApiCodes;
import app.tasks.MultiTaskRunnable;
import app.text.StringHelper;
import app.viewsupport.AccessibilityHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One holder reused for unrelated jobs; kind decides what each field holds: 2 pager actions, 3 and
 * 4 dialogs, 7 preferences, 9 action mode, 10 worker thread, and 5, 6 or any other value
 * recording. Methods cast fields for their own kind, so calling one on another kind throws
 * ClassCastException.
 */
public final class MultiHolder implements TaskWorker {
    public final int kind;
    public final Object owner;

    public final Object payload;
    public Object view;
    public Object helper;

    public MultiHolder(SplashActivity splashActivity, String release, int isForce, TaskDispatcher updateListener) {
        kind = 4;
        this.helper = updateListener;
        owner = splashActivity;
        View view = LayoutInflater.from(splashActivity).inflate(R.layout.dialog_update, null);
        this.view = view;
        Dialog dialog = new Dialog(splashActivity, R.style.DialogTools);
        payload = dialog;
        TextView tvDetail = (TextView) view.findViewById(R.id.tvDetail);

        tvDetail.setText(Html.fromHtml(release));

        ViewTreeObserver viewTreeObserver = tvDetail.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new TextLayoutListener(tvDetail, 1));
        Button btOK = (Button) view.findViewById(R.id.btOK);
        Button btCancel = (Button) view.findViewById(R.id.btCancel);
        Button btMarket = (Button) view.findViewById(R.id.btMarket);
        // When isForce is 2 the cancel button is hidden.
        if (isForce == 2) {
            btCancel.setVisibility(View.GONE);
        }
        btCancel.setText("取消");
        btOK.setVisibility(View.VISIBLE);
        btOK.setOnClickListener(new OkClickListener(this));
        btMarket.setOnClickListener(new MarketClickListener(this));
        btCancel.setOnClickListener(new CancelClickListener(this));

        final TextView tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        tvCompany.setText("Example Studio");
        TextView tvCopyright = (TextView) view.findViewById(R.id.tvCopyright);
        tvCopyright.setText("CopyRight© 2020-2025 ICP00000000");
    }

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
        // OK stays disabled until the countdown ends, which keeps the notice on screen.
        btOK.setEnabled(false);
        btOK.setBackgroundResource(R.drawable.selector_button_disabled);
        // 8000 ms gives 8, the seconds first shown on the label.
        int secondsRemaining = 8000 / 1000;
        String text = String.format(Locale.getDefault(), "确定(%d)秒", secondsRemaining);
        btOK.setText(text);
        btOK.setOnClickListener(new UnitInfo(this));
        Button btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        // The cancel listener is attached only when isConfirmDialog is false.
        if (isConfirmDialog) {
            btCancel.setText(4);
        } else {
            btCancel.setText("取消");
            btCancel.setOnClickListener(new AudioClickListener(this));
        }
    }

    public MultiHolder(Context context, String preferenceName) {
        this.kind = 7;
        this.view = null;
        this.helper = null;
        this.payload = preferenceName;
        this.owner = context;
        // With a null context view stays null, so reads return "" and removals do nothing.
        if (context != null) {
            view = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
    }

    public MultiHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                payload = new ListRegistry();
                view = new SparseArray<Object>();
                helper = new ListBuilder();
                owner = new ListRegistry();
                return;
            case 10:
                // payload is the lock object, owner the callback of the worker thread's handler
                payload = new Object();
                owner = new FontsCallback(1, this);
                return;
            default:
                payload = new ObjectPool(10);
                view = new SimpleMap();
                helper = new ArrayList<>();
                owner = new HashSet<>();
                return;
        }
    }

    public MultiHolder(ViewPager2 viewPager) {
        this.kind = 2;
        owner = viewPager;
        payload = new androidx.viewpager2.widget.IiiLiI_2(this, 0);
        view = new androidx.viewpager2.widget.IiiLiI_2(this, 1);
    }

    /**
     * kind comes from i; execute treats 5 and 6 specially and any other value as the rhyme page.
     */
    public MultiHolder(Object listener, String src, Object streams, String dest, int i) {
        kind = i;
        owner = listener;
        payload = src;
        view = streams;
        helper = dest;
    }

    public MultiHolder(Context context, ActionMode.Callback callback) {
        this.kind = 9;
        this.owner = context;
        this.payload = callback;
        this.helper = new ArrayList();
        this.view = new SimpleMap();
    }

    @Override
    public void execute() {
        switch (kind) {
            // playState 2 is set before the conversion starts. Reads payload plus "_out.pcm" and
            // writes payload plus ".wav".
            case 5:
                // video page: convert the recording to wav, then score and play it
                videoMain listener = ((RecordToggleClickListener) owner).main;
                listener.playState = 2;
                listener.activity.runOnUiThread(new TaskRunner(19, this));
                String srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                String destPath = (String) payload + ".wav";
                CommonUtils.pcmToWav(srcPath, destPath);
                if (RequestParams.isFile(destPath)) {
                    PlayItem item = (PlayItem) view;
                    // Scoring runs only when the item count is above 0; playback of the wav runs
                    // either way.
                    if (item.count > 0) {
                        int key = listener.unitInfo._id;
                        String type = listener.currentAudio;
                        TaskDispatcher taskDispatcher = new TaskDispatcher(listener, type, 15);
                        new AudioScorer(item.url, (String) helper, destPath, key, taskDispatcher);
                    }
                    listener.activity.runOnUiThread(new MultiTaskRunnable(this, destPath, 8));
                } else {
                    // When no wav was produced, playState returns to 0 and the label reports no
                    // recording.
                    listener.playState = 0;
                    listener.playRecordLabel.setText("无录音");
                    listener.playRecordIcon.setImageLevel(0);
                }
                break;

            case 6:
                // word list: convert and score the recording unless playback is running
                WordListAdapter adapter = (WordListAdapter) owner;
                // The whole conversion is skipped while page playback is running.
                if (!adapter.pageTag.isPlaying) {
                    srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                    destPath = (String) payload + ".wav";
                    CommonUtils.pcmToWav(srcPath, destPath);
                    if (RequestParams.isFile(destPath)) {
                        SettingsRecord record = (SettingsRecord) view;
                        DownloadCallback downloadCallback = new DownloadCallback(16, this);
                        new AudioScorer(record.path, (String) helper, destPath, 0, downloadCallback);
                        // The record is marked ready and given its wav path before the UI is
                        // updated.
                        record.recording = false;
                        record.ready = true;
                        record.wavPath = destPath;
                        adapter.main.activity.runOnUiThread(new TaskRunner(21, this));
                    }
                }
                break;

            default:
                // rhyme page: same flow as the video page unless the page was stopped
                rhymeMain rhymeListener = ((RecordClickListener) owner).rhyme;
                // Nothing happens once the page is stopped.
                if (!rhymeListener.isStopped) {
                    rhymeListener.playState = 2;
                    rhymeListener.activity.runOnUiThread(new TaskRunner(24, this));
                    srcPath = RequestParams.buildPath(new StringBuilder(), (String) payload, "_out.pcm");
                    destPath = (String) payload + ".wav";
                    CommonUtils.pcmToWav(srcPath, destPath);
                    if (RequestParams.isFile(destPath)) {
                        VideoItem videoItem = (VideoItem) view;
                        if (videoItem.count > 0) {
                            int key = ApiCodes.apiCode;
                            String type = rhymeListener.currentAudio;
                            TaskDispatcher taskDispatcher = new TaskDispatcher(rhymeListener, type, 18);
                            new AudioScorer(videoItem.url, (String) helper, destPath, key, taskDispatcher);
                        }
                        rhymeListener.activity.runOnUiThread(new MultiTaskRunnable(this, destPath, 18));
                    } else {
                        rhymeListener.playState = 0;
                        rhymeListener.playRecordText.setText("无录音");
                        rhymeListener.playRecordIcon.setImageLevel(0);
                    }
                }
                break;
        }
    }

    /**
     * All four page actions are removed first, then only those valid now are added back. Nothing
     * is added when the adapter is empty or Il丨I丨丨l is false.
     */
    public void applyAccessibilityActions() {
        ViewPager2 pager = (ViewPager2) owner;
        AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageLeft);
        AccessibilityHelper.notifyStateChanged(pager, 0);
        AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageRight);
        AccessibilityHelper.notifyStateChanged(pager, 0);
        AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageUp);
        AccessibilityHelper.notifyStateChanged(pager, 0);
        AccessibilityHelper.removeAction(pager, android.R.id.accessibilityActionPageDown);
        AccessibilityHelper.notifyStateChanged(pager, 0);
        if (pager.getAdapter() != null) {
            int count = pager.getAdapter().III1i丨();
            if (count != 0 && pager.Il丨I丨丨l) {
                int orientation = pager.getOrientation();
                androidx.viewpager2.widget.IiiLiI_2 forward = (androidx.viewpager2.widget.IiiLiI_2) view;
                androidx.viewpager2.widget.IiiLiI_2 backward = (androidx.viewpager2.widget.IiiLiI_2) payload;
                // Orientation 0 is horizontal; when the check below is 1, left and right swap
                // roles.
                if (orientation == 0) {
                    boolean isRtl = pager.〇〇08O8〇.lLlL1() == 1;
                    int nextID = isRtl ? android.R.id.accessibilityActionPageLeft : android.R.id.accessibilityActionPageRight;
                    int prevID = isRtl ? android.R.id.accessibilityActionPageRight : android.R.id.accessibilityActionPageLeft;
                    // With count 3, the next action is added only while aaphfql is below 2, and
                    // the previous one only while it is above 0.
                    if (pager.aaphfql < count - 1) {
                        AccessibilityHelper.replaceAction(pager, new AccessibilityAction(null, nextID, null, null), backward);
                    }
                    if (pager.aaphfql > 0) {
                        AccessibilityHelper.replaceAction(pager, new AccessibilityAction(null, prevID, null, null), forward);
                    }
                } else {
                    if (pager.aaphfql < count - 1) {
                        AccessibilityHelper.replaceAction(pager, new AccessibilityAction(null, android.R.id.accessibilityActionPageDown, null, null), backward);
                    }
                    if (pager.aaphfql > 0) {
                        AccessibilityHelper.replaceAction(pager, new AccessibilityAction(null, android.R.id.accessibilityActionPageUp, null, null), forward);
                    }
                }
            }
        }
    }

    /**
     * After quitting, view and helper are cleared so the next postTask starts a fresh thread.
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
     * Posts the task to the worker thread and blocks the caller until the task clears pending or
     * timeoutMillis runs out.
     */
    public Object postAndWait(ResultTask task, int timeoutMillis) throws InterruptedException {
        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        AtomicReference result = new AtomicReference<>();
        AtomicBoolean pending = new AtomicBoolean(true);
        postTask(new BlockingRunnable(result, task, lock, pending, condition));
        lock.lock();
        try {
            // The flag is read under the lock, so a task that already finished returns its result
            // without any wait.
            if (!pending.get()) {
                return result.get();
            }
            // The budget shrinks on each wakeup; 500 ms becomes 500,000,000 ns, and awaitNanos
            // returns what is left.
            long remainingNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
            do {
                try {
                    remainingNanos = condition.awaitNanos(remainingNanos);
                } catch (InterruptedException ignored) {
                    // keep waiting until the task is done or the time is up
                }
                if (!pending.get()) {
                    return result.get();
                }
            } while (remainingNanos > 0L);
            // A timeout is reported as InterruptedException, so callers cannot tell it from a real
            // interrupt by type.
            throw new InterruptedException("timeout");
        } finally {
            lock.unlock();
        }
    }

    public void showDialog() {
        Dialog dialog = (Dialog) payload;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) view);
            // Width is 0.88 times MainApp.pendingAdCount, truncated: 1080 gives 950. -2 lets the
            // height wrap its content.
            dialog.getWindow().setLayout((int) (MainApp.pendingAdCount * 0.88), -2);
            // Back and outside taps cannot close the dialog, so it ends only through its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 8000 ms must match the eight seconds shown on the OK label when the dialog is built.
            new TaskCountDownTimer(this, 8000, 13).start();
        }
    }

    /**
     * The thread is started lazily on first use, under the same lock as quitIfIdle, so it cannot
     * be quit between creation and send.
     */
    public void postTask(Runnable task) {
        synchronized (payload) {
            if (view == null) {
                view = new HandlerThread("fonts", Process.THREAD_PRIORITY_BACKGROUND);
                ((HandlerThread) view).start();
                helper = new Handler(((HandlerThread) view).getLooper(), (FontsCallback) owner);
            }
            ((Handler) helper).removeMessages(0);
            Handler handler = (Handler) helper;
            handler.sendMessage(handler.obtainMessage(1, task));
        }
    }

    /**
     * Blank keys and "t" are ignored. The editor is created once and kept in helper; nothing is
     * written until commitPreferences.
     */
    public void removeKey(String key) {
        if (StringHelper.isBlank(key) || key.equals("t")) return;
        if (helper == null && view != null) {
            helper = ((SharedPreferences) view).edit();
        }
        if (helper != null) {
            ((SharedPreferences.Editor) helper).remove(key);
        }
    }

    /**
     * Wrappers are matched by identity on the handle; unmatched handles add a new entry, so the
     * list grows with each new mode.
     */
    public Wrapper findOrCreateWrapper(ActionModeHandle mode) {
        ArrayList<Wrapper> list = (ArrayList<Wrapper>) helper;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Wrapper wrapper = list.get(i);
            if (wrapper != null && wrapper.handle == mode) {
                return wrapper;
            }
        }
        Wrapper wrapper = new Wrapper((Context) this.owner, mode);
        list.add(wrapper);
        return wrapper;
    }

    /**
     * Never returns null; a missing store, a missing key and a blank value all give "".
     */
    public String readString(String key) {
        SharedPreferences prefs = (SharedPreferences) view;
        if (prefs != null) {
            String value = prefs.getString(key, "");
            if (!StringHelper.isBlank(value)) return value;
        }
        return "";
    }

    // depth-first topological sort over the dependency map in view
    public void visitNode(Object node, ArrayList sorted, HashSet visited) {
        // Nodes already sorted are skipped, so each appears once however many nodes depend on it.
        if (sorted.contains(node)) {
            return;
        }
        if (visited.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visited.add(node);
        ArrayList edges = (ArrayList) ((SimpleMap) view).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                visitNode(edges.get(i), sorted, visited);
            }
        }
        visited.remove(node);
        sorted.add(node);
    }

    public boolean createActionMode(ActionModeHandle mode, lli1Lu4e28ll_2 menu) {
        Wrapper wrapper = findOrCreateWrapper(mode);
        SimpleMap refs = (SimpleMap) view;
        // Menu wrappers are cached by menu, so repeated creates reuse one wrapper.
        Menu wrapped = (Menu) refs.getOrDefault(menu, null);
        if (wrapped == null) {
            wrapped = new u4e28llu4e281LLi_2((Context) owner, menu);
            refs.put(menu, wrapped);
        }
        return ((ActionMode.Callback) payload).onCreateActionMode(wrapper, wrapped);
    }

    public boolean onActionItemClicked2(ActionModeHandle mode, MenuItem menuItem) {
        Wrapper wrapper = findOrCreateWrapper(mode);
        // Unlike menus, a new item wrapper is built on every click.
        iL1Iu4e28i_2 wrapped = new iL1Iu4e28i_2((Context) owner, (CompatMenuItem) menuItem);
        return ((ActionMode.Callback) payload).onActionItemClicked(wrapper, wrapped);
    }

    /**
     * commit writes synchronously. The editor is kept afterwards, so later removals reuse it; the
     * preferences are then reloaded by name.
     */
    public void commitPreferences() {
        System.currentTimeMillis();
        SharedPreferences.Editor editor = (SharedPreferences.Editor) helper;
        if (editor != null) {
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
