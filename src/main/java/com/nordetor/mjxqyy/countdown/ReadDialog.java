/*
 * Builds and holds the state of a dialog for hearing and recording a word. It fills in the word,
 * phonetic and meanings, sets up two reference audio icons and a play-own-recording control, and
 * shares one MediaPlayer among them. AudioPlayClickListener reads and writes the public fields
 * (playState, lastClickedId, icons, hint) while playing. The record control gets a ListHolder, and
 * dismissal is reported through DismissDispatchListener with code 0. An icon's image level 1 marks
 * a playable file, and showIfFileExists puts level 1 back after another control has taken the
 * player.
 */
package com.nordetor.mjxqyy.countdown;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

import adapter.MediaCompletionListener;
import app.core.RequestParams;

import java.io.File;
import java.util.Locale;

/** 朗读窗口 */
public final class ReadDialog implements View.OnClickListener {
    public final MainActivity activity;
    /** 朗读用于交互和显示的数据集 */
    public final PlaybackEntry wordInfo;
    /**
     * Recording limit in seconds, derived from the word's length in the constructor and shown in
     * the record hint.
     */
    public final int maxRecordSeconds;
    public final TextView recordHint;
    public final ImageView recordIcon, playRecordIcon, audio0Icon, audio1Icon;
    /**
     * View id of the control whose audio was last started by AudioPlayClickListener; used to
     * restore its icon if preparing another file fails.
     */
    public int lastClickedId;
    public int playState; //0:就绪 3:播放中
    public boolean recordingActive;
    public AudioRecorder audioRecorder;
    public boolean recordTimedOut;
    public final TextView scoreText, commentText;
    /** DialogTools */
    public final Dialog dialog;
    /** 自定义控件布局视图 */
    public final View dialogView;
    /** 单词和录音播放器 */
    public MediaPlayer mediaPlayer;
    public final TextView wordText;
    public PageCountDownTimer scoreRecorder;
    public boolean hasRecorded;

    /**
     * 当文件存在时显示对应图标
     * @param audioPlayIcon 点击播放录音图标控件
     */
    public static void showIfFileExists(ImageView audioPlayIcon) {
        if(null == audioPlayIcon) return;
        if(!audioPlayIcon.isEnabled()) return;
        String audioPath = (String) audioPlayIcon.getTag();
        if(null == audioPath || audioPath.length() < 3) return;
        File audioFile = new File(audioPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) audioPlayIcon.setImageLevel(1);
    }

    /** @param context MainActivity
     * @param wordInfo 朗读用于交互和显示的数据集
     * */
    public ReadDialog(Context context, PlaybackEntry wordInfo) {
        this.activity = (MainActivity) context;
        this.wordInfo = wordInfo;
        this.dialogView = View.inflate(context, R.layout.dialog_abdcread, null);
        this.dialog = new Dialog(context, R.style.DialogTools);
        this.recordingActive = false;
        this.dialog.setOnDismissListener(new DismissDispatchListener(0, this));

        Button btBack = this.dialogView.findViewById(R.id.btBack);
        ScrollView sv = this.dialogView.findViewById(R.id.svContent);

        btBack.setOnClickListener(this);

        sv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(sv, 0));

        //显示播放音频 -------------------------------------------------------------------------
        this.mediaPlayer = new MediaPlayer();
        this.wordText = this.dialogView.findViewById(R.id.tvWorden);
        TextView tvPhonetic = this.dialogView.findViewById(R.id.tvPhonetic);
        TextView tvWordcn = this.dialogView.findViewById(R.id.tvWordcn);
        this.audio0Icon = this.dialogView.findViewById(R.id.ivAudio0);
        this.audio1Icon = this.dialogView.findViewById(R.id.ivAudio1);
        RelativeLayout rlPlalyRecord = this.dialogView.findViewById(R.id.rlPlayRecord);
        RelativeLayout rlRecord = this.dialogView.findViewById(R.id.rlRecord);
        TextView tvPlayRecord = this.dialogView.findViewById(R.id.tvPlayrecordText);
        this.recordHint = this.dialogView.findViewById(R.id.tvRecordText);
        this.playRecordIcon = this.dialogView.findViewById(R.id.ivPlayrecord);
        this.recordIcon = this.dialogView.findViewById(R.id.ivRecord);
        this.scoreText = this.dialogView.findViewById(R.id.tvScore);
        this.commentText = this.dialogView.findViewById(R.id.tvComment);

        AudioPlayClickListener audioPlayListener = new AudioPlayClickListener(this);
        this.wordText.setText(wordInfo.english);
        // Each '|' in the meanings becomes a line break in the rendered HTML.
        tvWordcn.setText(Html.fromHtml(wordInfo.chinese.replace("|","<br>")));
        tvPhonetic.setText(wordInfo.phonetic);

        // One extra second per twelve characters over a base of two: "apple" gives 5 / 12 + 2 = 2
        // seconds and a 30-character phrase gives 30 / 12 + 2 = 4.
        this.maxRecordSeconds = wordInfo.english.length() / 12 + 2;
        String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", maxRecordSeconds);
        recordHint.setText(hint);
        this.playState = 0;

        // Reference audio lives in the current book's audio folder under the files directory; the
        // full path is kept as the icon's tag for the click listener and for showIfFileExists.
        String path = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + wordInfo.audio0File;
        File audio0File = new File(path);
        // Only a present, non-empty file enables the icon and attaches the listener; otherwise the
        // icon stays disabled at level 0 and clicks do nothing.
        if(audio0File.exists() && audio0File.isFile() && audio0File.length() > 0) {
            audio0Icon.setTag(path);
            audio0Icon.setImageLevel(1);
            audio0Icon.setOnClickListener(audioPlayListener);
            audio0Icon.setEnabled(true);
        }else {
            audio0Icon.setImageLevel(0);
            audio0Icon.setEnabled(false);
        }
        path = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + wordInfo.audio1File;
        File audio1File = new File(path);
        if(audio1File.exists() && audio1File.isFile() && audio1File.length() > 0) {
            audio1Icon.setTag(path);
            audio1Icon.setImageLevel(1);
            audio1Icon.setOnClickListener(audioPlayListener);
            audio1Icon.setEnabled(true);
        }else {
            audio1Icon.setImageLevel(0);
            audio1Icon.setEnabled(false);
        }
        //播放自己的录音文件 --=----------------------------------------------------------------------
        path = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book")
                .append(MainApp.adManager.bookId).append("/audio/").append(MainApp.settings.userId).append("_"),
                wordInfo.id, ".wav");
        // Unlike the reference icons, this one is never disabled, and it gets its tag and listener
        // even when no recording exists yet, so showIfFileExists can light it later if the file
        // appears.
        File playRecordFile = new File(path);
        if(playRecordFile.exists() && playRecordFile.isFile() && playRecordFile.length() > 0)
            playRecordIcon.setImageLevel(1);
        else playRecordIcon.setImageLevel(0);
        // The same path is tagged on the layout, the text and the icon so that a click on any of
        // them plays the recording.
        rlPlalyRecord.setTag(path);
        rlPlalyRecord.setOnClickListener(audioPlayListener);
        tvPlayRecord.setTag(path);
        tvPlayRecord.setOnClickListener(audioPlayListener);
        playRecordIcon.setOnClickListener(audioPlayListener);
        playRecordIcon.setTag(path);
        //录制音频
        rlRecord.setOnClickListener(new ListHolder(this));

        //显示播放音频 -------------------------------------------------------------------------
        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, hint, 1));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled here; dismissing triggers the listener set in the
        // constructor.
        if(id == R.id.btBack){
            dialog.dismiss();
        }
    }
}
