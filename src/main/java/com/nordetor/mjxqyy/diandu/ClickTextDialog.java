/*
 * Shows one sentence from a page's touch-read list in a dialog. It plays either that sentence's
 * slice of the book audio or, when recording is off and a WAV file exists at the type-3 path, the
 * whole recording for that sentence. The constructor wires the views and listeners, then either
 * prepares the sentence for recording or starts playback at once, with a PlaybackCountDownTimer
 * limiting it to the sentence span. loadAudio is the shared step: it picks the source file, sets
 * startTime and duration, renders the text, flags the entry as read and prepares the single
 * MediaPlayer, and listeners such as PlayClickListener reuse the fields it fills. show must be
 * called to put the view on screen.
 */
package com.nordetor.mjxqyy.diandu;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.view.GifView;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.countdown.DismissDispatchListener;
import app.core.RequestParams;
import adapter.MediaCompletionHandler;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public final class ClickTextDialog {
    public final MainActivity activity;      // 当前Activity引用
    public Dialog dialog;                 // 点读模式对话框
    /**
     * Each element is itself an Object[]. loadAudio reads slot 0 as start seconds, 1 as end
     * seconds, 2 and 7 as the two text lines, 8 as the audio file name, 13 as a read flag (0
     * unread) and 15 as optional sentence text, so each entry needs at least 16 slots.
     */
    public final Object[] pages;         // 点读文字、音频列表
    public final boolean scored;
    public final int startIndex;                // 点读句子起始索引号
    public final int endIndex;                  // 点读句子终止索引号
    public final boolean recordMode;            // 是否录音模式
    public final boolean scoreEnabled;          // 是否本句打分
    public final boolean skipAudio;
    public final int textMode;                  // 文字显示模式
    /**
     * The playback rate is speed / 10, so 10 plays at normal rate and 15 at 1.5x; timer lengths
     * divide by this value.
     */
    public final int speed;                     // 播放速度（以0.1倍为单位）
    public final PlaybackListener listener;        // 页面播放监听回调接口实例化引用
    public final String audioDir;               // 本书音频文件存储路径
    public final View dialogView;               // 对话框内容视图资源
    public final TextView textView;             // 训练文字显示控件引用
    public final ImageView playButton;          // 训练文字音频播放按钮
    public final ImageView recordButton;        // 训练文字录音按钮
    public final ImageView recordPlayButton;    // 播放我的录音的按钮
    public final TextView scoreView;            // 训练文字打分显示控件引用
    public final TextView recordHint;
    public final ProgressBar scoreProgress;     // 训练文字打分进度条
    public final ImageView stopButton;          // 停止当前播放的音频按钮
    public final LinearLayout animateLayout;    // 动画容器
    public final GifView animationView;         // 训练文字打分动画显示控件
    public final trackFragment fragment;   // 当前Fragment实例化引用
    public MediaPlayer player = new MediaPlayer();    // 训练文字音频播放器实例
    public MediaPlayer completionPlayer = new MediaPlayer();
    public int countdown;                       // 录音自动结束的秒数
    public AudioRecorder pageInfo;           // 页面录音处理实例化引用
    public int pageIndex;                       // 当前句子索引号(点读、录音同用)
    public PageCountDownTimer mediaInfo;
    /**
     * PlayClickListener acts only while this is 0, and sets it to 4 when it replays.
     */
    public int playState;                       // 音频播放状态(0:待机)
    /**
     * loadAudio skips reset and prepare when the chosen path equals this one, which is why the
     * constructor clears it to "" before the first load.
     */
    public String audioPath;                    // 当前已加载的音频文件路径
    public PlaybackCountDownTimer timer;        // 页面播放时间进度跟踪处理实例化引用
    public double startTime;                    // 当前句子音频声音开始时间
    /**
     * Holds an end time, not a length. loadAudio replaces any value under 0.001 with the prepared
     * file's full length, so a whole-file recording gets startTime 0 and its own length here.
     */
    public double duration;                     // 当前句子音频声音结束时间
    public String sentenceText;

    public ClickTextDialog(Context context,
                           Object[] pages,
                           int startIndex,
                           int endIndex,
                           boolean scored,
                           boolean recordMode,
                           boolean scoreEnabled,
                           boolean skipAudio,
                           int textMode,
                           int speed,
                           PlaybackListener listener) {

        // 初始化成员变量
        this.activity = (MainActivity) context;
        this.fragment = (trackFragment) activity.fragment;
        this.pages = pages;
        // Reversed bounds are swapped so that startIndex <= endIndex always holds; for example,
        // (5, 2) is stored as 2..5.
        if (endIndex >= startIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        } else {
            this.startIndex = endIndex;
            this.endIndex = startIndex;
        }
        this.scored = scored;
        this.recordMode = recordMode;
        this.scoreEnabled = scoreEnabled;
        this.skipAudio = skipAudio;
        this.textMode = textMode; // 文字模式
        this.speed = speed;
        this.listener = listener; // 回调接口
        // This is the per-book MP3 folder; loadAudio and buildAudioPath types 2 and 3 prefix file
        // names with it.
        this.audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/mp3/";

        // 初始化对话框、显示对话框内容视图
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clicktext, null);
        this.dialog = new Dialog(context, R.style.DialogTools);

        // 获取各控件引用
        this.textView = dialogView.findViewById(R.id.tvText);
        this.playButton = dialogView.findViewById(R.id.ivPlay);
        this.recordPlayButton = dialogView.findViewById(R.id.ivPlayrecord);
        this.scoreView = dialogView.findViewById(R.id.tvScore);
        this.recordHint = dialogView.findViewById(R.id.tvRecordText);
        this.recordButton = dialogView.findViewById(R.id.ivRecord);
        this.scoreProgress = dialogView.findViewById(R.id.pbGetscore);
        this.stopButton = dialogView.findViewById(R.id.ivStop);
        this.animateLayout = dialogView.findViewById(R.id.llAnimate);
        this.animationView = dialogView.findViewById(R.id.ivAnimate);
        this.animateLayout.setVisibility(View.INVISIBLE);
        // 文字区域可滚动
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // 随机选择一个训练提示动画
        int id = new Random().nextInt(14);
        // id falls in 0..13, so feedAnimationIds needs at least 14 entries.
        animationView.setMovieResource(CommonUtils.feedAnimationIds[id]);
        final RelativeLayout mainLayout = dialogView.findViewById(R.id.rlMain);
        final LinearLayout recordLayout = dialogView.findViewById(R.id.llRecord);

        // 对话框内容视图的触摸处理
        final LinearLayout llBase = dialogView.findViewById(R.id.llBase);
        llBase.setOnTouchListener(new DismissOnTouchListener(this, mainLayout, recordLayout));

        // 清空音频文件名
        audioPath = "";
        // 将本段点读起始句子索引号赋值给当前句子索引号
        pageIndex = this.startIndex;
        // 将当前句子音频播放状态初始化为待机（0）
        playState = 0;
        // 隐藏打分进度条
        scoreProgress.setVisibility(View.GONE);
        // 修改停止按钮图标
        stopButton.setImageResource(R.drawable.ic_stop_u);
        stopButton.setOnClickListener(new RecordPlayClickListener(this));

        // Record mode only prepares the sentence and shows the recording controls; nothing plays
        // until a click.
        if (recordMode) {
            loadAudio();
            recordLayout.setVisibility(View.VISIBLE);
            // 录音自动结束的秒数取整，最多59秒
            countdown = (int) Math.round(duration - startTime + 1);
            if (countdown > 59) countdown = 59;
            recordHint.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdown));
            if (!this.scoreEnabled) scoreView.setText("本句不打分。"); // 本句不打分。
        } else {
            recordLayout.setVisibility(View.GONE);
            // Playback starts only if loadAudio found and prepared a file. A false return leaves
            // the dialog silent, with the stop icon still showing ic_stop_u.
            if (loadAudio() && player != null && !player.isPlaying()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rate is changed only when it differs from speed / 10 by more than 0.01.
                    // setPlaybackParams needs API 23, so older devices play at the normal rate.
                    if (Math.abs(player.getPlaybackParams().getSpeed() - this.speed / 10.0f) > 0.01)
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(this.speed / 10.0f));
                }
                player.seekTo((int) (startTime * 1000));
                player.start();
                // The timer length is the span scaled by the rate, in wall-clock milliseconds: a 3
                // s span at speed 15 gives 3 * 10000 / 15 = 2000 ms.
                int millisInFuture = (int) ((duration - startTime) * 10000 / this.speed);
                timer = new PlaybackCountDownTimer(this, millisInFuture);
                timer.start();
                scoreView.setBackgroundResource(R.drawable.shape_oval_gray);
                // Shows the span in whole seconds, truncated and not scaled by speed.
                scoreView.setText(String.valueOf((int) (duration - startTime)));
            }
        }

        // 录音提示文字与录音按钮共用同一个点击监听器
        RecordClickListener2 recordClickListener = new RecordClickListener2(this);
        this.recordHint.setOnClickListener(recordClickListener);
        this.recordButton.setOnClickListener(recordClickListener);

        // 文字与音频播放按钮共用同一个点击监听器
        PlayClickListener playClickListener = new PlayClickListener(this);
        textView.setOnClickListener(playClickListener);
        playButton.setOnClickListener(playClickListener);

        // 播放我的录音文件按钮事件监听器，按钮图标切换
        if (RequestParams.fileExists(buildAudioPath(3))) {
            this.recordPlayButton.setImageResource(R.drawable.ic_playrecord);
        } else {
            this.recordPlayButton.setImageResource(R.drawable.ic_playrecord_u);
        }
        this.recordPlayButton.setOnClickListener(new PlayRecordClickListener(this));

        this.completionPlayer.setOnCompletionListener(new MediaCompletionHandler(3, this));

        this.textView.getViewTreeObserver().addOnGlobalLayoutListener(new com.nordetor.mjxqyy.exercise.TextHeightLayoutListener(this.textView, 1));
    }

    /**
     * Returns the name up to its last dot, so "u1.mp3" gives "u1"; a name with no dot, a null or
     * an empty string gives "".
     */
    public static String stripExtension(String filename) {
        if (filename == null || filename.length() <= 0) return "";
        int idx = filename.lastIndexOf('.');
        if (idx > -1 && idx < filename.length())
            return filename.substring(0, idx);
        return "";
    }

    // 加载当前句子的文字与音频，准备播放
    public final boolean loadAudio() {
        // Reads the entry at pageIndex, so pageIndex must already index a valid entry of pages.
        Object[] sp = (Object[]) pages[pageIndex];
        String l1 = (String) sp[2] != null ? (String) sp[2] : "";
        String l2 = (String) sp[7] != null ? (String) sp[7] : "";
        // sentenceText falls back to the slot-7 line when slot 15 is null.
        sentenceText = (String) sp[15] != null ? (String) sp[15] : l2;

        String tempAudioPath;
        File recordFile;
        // 非录音模式且本句录音文件存在时播放整个录音文件，否则按本句时间播放原音频
        if (recordMode || skipAudio
                || !(recordFile = new File(tempAudioPath = buildAudioPath(3))).exists()
                || !recordFile.isFile() || recordFile.length() <= 0) {
            // 本句开始时间（秒）
            startTime = (double) sp[0];
            // 本句结束时间（秒）
            duration = (double) sp[1];
            // The original audio path is audioDir plus the slot-8 file name. In the recording
            // branch, tempAudioPath keeps the type-3 path assigned inside the condition; the zero
            // times there let the whole file play.
            Object[] sp2 = (Object[]) pages[pageIndex];
            tempAudioPath = audioDir + sp2[8];
        } else {
            // 本句开始时间（秒）
            startTime = 0.0d;
            // 本句结束时间（秒）
            duration = 0.0d;
        }
        // textMode 1 shows only the slot-7 line and 2 shows only the slot-2 line; any other value
        // shows slot 7 in bold above slot 2.
        if (textMode == 1) {
            textView.setText(Html.fromHtml("<b>" + l2 + "</b>"));
        } else if (textMode == 2) {
            textView.setText(Html.fromHtml("<b>" + l1 + "</b>"));
        } else {
            textView.setText(Html.fromHtml("<b>" + l2 + "</b>" + "<br>" + l1));
        }
        // 标记本句已读
        sp[13] = 1;
        // Scans every entry of pages, not only startIndex..endIndex. Once all entries are flagged,
        // each later load calls onAllRead again.
        Object[] spList = pages;
        int size = spList.length;
        boolean allRead = true;
        for (int i = 0; i < size; i++) {
            Object[] sp3 = (Object[]) spList[i];
            if ((int) sp3[13] == 0) {
                allRead = false;
                break;
            }
        }
        // 所有句子都已读时通知监听器
        if (allRead) {
            listener.onAllRead();
        }

        // Re-prepares only when the source path changes. A missing or empty file returns false
        // before audioPath is touched, so the previously prepared file stays loaded.
        if (!tempAudioPath.equals(audioPath)) {
            File file = new File(tempAudioPath);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                return false;
            }
            audioPath = tempAudioPath;
            try {
                player.reset(); // 重置MediaPlayer对象
                player.setDataSource(tempAudioPath); // 设置数据源
                player.prepare(); // 预加载音频
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            // A zero end time, set by the recording branch, becomes the file's full length in
            // seconds (getDuration ms / 1000).
            if (duration < 0.001) {
                // 本句结束时间（秒）
                duration = player.getDuration() / 1000.0;
            }

        } else if (duration < 0.001) {
            // 本句结束时间（秒）
            duration = player.getDuration() / 1000.0;
        }
        // The stop icon is lit only on a successful load; every failure returns before this line.
        stopButton.setImageResource(R.drawable.ic_stop);
        return true;
    }

    // 显示本句点读对话框（打开点读对话框时）
    public final void show() {
        // Without a dialog window, nothing is shown and no dismiss listener is attached.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // 设置对话框视图内容
            window.setContentView(dialogView);
            // 对话框视图宽度为90%的屏幕宽度，高度为自适应
            window.setLayout((int) (MainApp.screenWidth * 0.9d), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.6f);
            dialog.setCancelable(true);
            // 点击对话框以外区域关闭对话框
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // 对话框关闭时的处理
            dialog.setOnDismissListener(new DismissDispatchListener(2, this));
        }
    }

    /**
     * Builds names from the slot-8 file name minus its extension, plus pageIndex. Type 0 is that
     * bare name, 1 adds ".wav", 2 prefixes audioDir and 3 does both; for example, "u1.mp3" at
     * index 4 gives audioDir + "u14.wav". Any other type returns "".
     */
    public final String buildAudioPath(int type) {
        Object[] sp = (Object[]) pages[pageIndex];
        StringBuilder stringBuilder;
        if (type == 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(stripExtension((String) sp[8]));
            stringBuilder.append(pageIndex);
            return stringBuilder.toString();
        } else if (type == 1) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(stripExtension((String) sp[8]));
            stringBuilder.append(pageIndex);
            stringBuilder.append(".wav");
            return stringBuilder.toString();
        } else if (type == 2) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(audioDir);
            stringBuilder.append(stripExtension((String) sp[8]));
            stringBuilder.append(pageIndex);
            return stringBuilder.toString();
        } else if (type == 3) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(audioDir);
            stringBuilder.append(stripExtension((String) sp[8]));
            stringBuilder.append(pageIndex);
            stringBuilder.append(".wav");
            return stringBuilder.toString();
        } else {
            return "";
        }
    }
}
