/*
 * Shows one picture-book word at a time, with its text, meaning, phonetic and sample audio, and
 * lets the user record and replay their own reading of it. The current position lives in the
 * shared ApiCodes.wordIndex and ApiCodes.wordList, so each time the view is created it shows
 * whichever word that index points to. onViewCreated prepares the audio folder, clamps the index,
 * binds the views and hands this fragment to each listener. onDestroyView releases the media
 * player, recorder and countdown timer that the screen and its listeners may have set up.
 */
package com.nordetor.mjxqyy.dorralin;

import app.core.RequestParams;

import adapter.MediaCompletionListener;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;

import app.dorralin.ui.ReadRecordListener;
import app.dorralin.ui.WordReadNavListener;
import app.dorralin.ui.PlayRecordListener;
import app.dorralin.ui.WordReadAudioListener;
import app.dorralin.ui.WordReadBackListener;

import app.ads2.BookRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import appstate.ApiCodes;

/**
 * Views and playback objects are kept in public fields, and each listener is constructed with this
 * fragment itself.
 */
public class hbWordRead extends BaseFragment {

    public LinearLayout shieldLayout, scoreLayout;
    public Button nextButton,previousButton;
    public TextView commentText,scoreView,recordText, wordEnText;
    public ImageView playRecordImage, recordImage, audioImage;

    public MediaPlayer mediaPlayer;
    public AudioRecorder recorder;

    public String audioDir;
    /**
     * Cancelled and cleared in onDestroyView, so a pending countdown does not outlive the view.
     */
    public PageCountDownTimer countDownTimer;
    public int countdownSeconds;
    public boolean isReady , isLoaded;
    public int clickCount;
    /**
     * Holds the same list reference as ApiCodes.wordList; it is a raw list, so elements are cast
     * to BookRecord when read.
     */
    public final ArrayList wordList = ApiCodes.wordList;

    public int index;
    public BookRecord currentWord;

    public ImageView shield1Image, shield2Image, shield3Image, shield4Image, shield5Image;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageKey is assigned on every view creation, before the layout is inflated.
        pageKey = "HBWordRead";
        return inflater.inflate(R.layout.fragment_hbwordread, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // 清理资源
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();

            mediaPlayer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(ApiCodes.category, "绘本单词");
        // 创建必要的目录
        audioDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        File audioDirFile = new File(audioDir);
        if (!audioDirFile.exists()) {
            // If the folder cannot be created the method returns early, leaving mediaPlayer null
            // and no views bound or listeners set; onDestroyView copes because it checks each
            // object for null.
            boolean created =   audioDirFile.mkdirs() ;
            if (!created) {
                return;
            }
        }
        // An out-of-range index falls back to the first word, e.g. index 10 with 10 words becomes
        // 0.
        if (ApiCodes.wordIndex >= wordList.size() || ApiCodes.wordIndex < 0) {
            ApiCodes.wordIndex = 0;
        }

        // 初始化播放器
        mediaPlayer = new MediaPlayer();

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        wordEnText = rootView.findViewById(R.id.tvWorden);
        TextView wordZhText = rootView.findViewById(R.id.tvWordcn);
        TextView wordPhoneticText = rootView.findViewById(R.id.tvPhonetic);
        audioImage = rootView.findViewById(R.id.ivAudio0);
        previousButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
        RelativeLayout recordButton = rootView.findViewById(R.id.rlRecord);
        recordText = rootView.findViewById(R.id.tvRecordText);
        playRecordImage = rootView.findViewById(R.id.ivPlayrecord);
        recordImage = rootView.findViewById(R.id.ivRecord);
        scoreView = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);


        // 设置护盾图像
        shield1Image = rootView.findViewById(R.id.ivShield1);
        shield2Image = rootView.findViewById(R.id.ivShield2);
        shield3Image = rootView.findViewById(R.id.ivShield3);
        shield4Image = rootView.findViewById(R.id.ivShield4);
        shield5Image = rootView.findViewById(R.id.ivShield5);


        currentWord = (BookRecord) wordList.get(ApiCodes.wordIndex);

        // 导航按钮事件
        WordReadNavListener navListener = new WordReadNavListener(this);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new WordReadBackListener(this) );

        // 更新页面标题
        tvTitle.setText(String.format(Locale.CHINESE, "单词读音（第%d/%d个）", ApiCodes.wordIndex + 1, wordList.size()));

        // 更新按钮文字
        if (ApiCodes.wordIndex == 0) previousButton.setVisibility(View.INVISIBLE); else previousButton.setVisibility(View.VISIBLE);
        nextButton.setText("继续");
        // Both navigation buttons share one listener instance.
        previousButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);


        wordEnText.setText(currentWord.word);
        // Meaning entries separated by "|" become HTML line breaks, so "n. 苹果|v. 吃" renders on two
        // lines.
        String chineseMeaning = currentWord.meaning.replace("|", "<br>");
        wordZhText.setText(Html.fromHtml(chineseMeaning));
        wordPhoneticText.setText(currentWord.phonetic);
        // Recording time grows by one second per 12 characters, using integer division: "apple" (5
        // chars) gives 0 + 2 = 2 seconds, and a 13-character word gives 1 + 2 = 3.
        countdownSeconds = currentWord.word.length() / 12 + 2;
        String recordHint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds);
        recordText.setText(recordHint);
        clickCount = 0;

        // The sample-audio icon gets a click listener and is enabled only when the word has a
        // non-empty audio URL; otherwise it shows level 0 and stays disabled.
        if (!TextUtils.isEmpty(currentWord.audioUrl)) {
            audioImage.setImageLevel(1);
            audioImage.setOnClickListener(new WordReadAudioListener(this));
            audioImage.setEnabled(true);
        } else {
            audioImage.setImageLevel(0);
            audioImage.setEnabled(false);
        }

        // Recording file name joins the audio folder, the user id, an underscore, the word id and
        // ".wav", so each user has one file per word.
        String recordPath = RequestParams.buildPath(new StringBuilder().append(audioDir).append(MainApp.settings.userId).append("_"), currentWord.id, ".wav");
        File file = new File(recordPath);
        // Playback icon shows level 1 only when a regular, non-empty recording file already
        // exists.
        if (file.exists() && file.isFile() && file.length() > 0) {
            playRecordImage.setImageLevel(1);
        } else {
            playRecordImage.setImageLevel(0);
        }
        // Storing the path as a tag on both views lets the listeners get it back from the view
        // they are given.
        playRecordLayout.setTag(recordPath);
        playRecordImage.setTag(recordPath);
        playRecordLayout.setOnClickListener(new PlayRecordListener(this));
        recordButton.setOnClickListener(new ReadRecordListener(this));
        // The completion listener receives the same hint text that is shown under the record
        // button.
        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, recordHint, 5));


        // Shield and score panels start hidden each time a word is shown.
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);
    }

}
