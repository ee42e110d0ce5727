/*
 * Runs an online word-dictation screen for the current unit. When the unit has no cached word
 * list, the screen requests one, downloads any missing pronunciation clips behind a loading popup,
 * and then lists the words allowed by the unit's level bits. playWord sounds one word, can build a
 * shuffled letter keyboard for filling the "_ " blanks, and starts a PlayTimer sized to the clip.
 * PlayTimer.onFinish counts repeats and posts the next playWord after the chosen interval, so
 * playback advances as a chain of timer and Handler callbacks. pauseWord and onDestroyView break
 * that chain by cancelling the timer and any pending Handler messages. Interval, repeat count,
 * order, loop and speed are read from and saved to the "YSMJFiles" preferences.
 */
package com.nordetor.mjxqyy.columns.tingxie;

import core.common.util.helper.PathBuilder;
import core.app.base.data.file.BitmapHelper;
import core.app.base.common.AudioDownloadTask;
import core.app.base.common.BaseFragment;
import core.app.base.common.RequestSender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.DTWordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The static playWord and pauseWord act on an instance passed in, so they share state only through
 * these public fields. Together, currentWord, repeatIndex, timer and messageHandler record where
 * playback stands at any moment.
 */
public class DtWordOnline extends BaseFragment {
    public TextView intervalText, repeatText, speedView, wordView;
    public Switch orderSwitch, loopSwitch;    //是否随机排序、是否循环播放
    public SeekBar intervalSeek, repeatSeek, speedSeek; //读音间隔、重复次数、语速
    public Button actionButton;
    public LinearLayout letterLayout;
    public ListView wordList;    //单词ListView

    /**
     * Clip file names are appended directly to this path, both when a clip is played and when a
     * downloaded clip is saved.
     */
    public String audioDir;    //音频文件目录
    /**
     * Holds one "_ " pair per letter of the current word. Typed letters overwrite an underscore
     * and keep the space, so the letter for position i always sits at character 2*i.
     */
    public String blanks;      //填空字符串
    public WordAdapter adapter;
    public Handler messageHandler;

    /**
     * interval is the number of seconds between plays (0 to 8). repeatCount is the number of plays
     * per word (1 to 5). speed is in tenths of the normal rate, so 10 means 1.0x and 8 means 0.8x.
     */
    public int interval, repeatCount, speed;    //单词朗读间隔、重复次数、语速
    public boolean randomOrder, loopEnabled;        //是否随机排序、是否循环播放
    public MediaPlayer player;
    public PlayTimer timer;

    public final BookInfo.UnitInfo unit = MainApp.appData.m_CurrentUnit;  //当前单元
    public DTWordData currentWord; //当前单词
    /**
     * Counts the plays of currentWord that have already finished. Even counts play audio0 and odd
     * counts play audio1, and it is reset to 0 whenever a word starts afresh.
     */
    public int repeatIndex;    //当前已发音次数

    public boolean showOriginal = false;

    //公共变量：已下载的音频文件名记录
    public List<String> downloadedFiles;
    public ProgressBar progressBar;
    /**
     * downloadTotal grows by one for each queued download and downloadDone by one for each
     * completed task. The loading popup closes once downloadDone reaches downloadTotal.
     */
    public int downloadTotal; // 总任务数
    public int downloadDone;  // 已完成任务数

    /**
     * Steps run in order: range and null guards, cancelling old callbacks, restoring the previous
     * row, building the optional keyboard, highlighting the new row, picking and starting the
     * clip, then timing it. A released player (null) makes this a no-op.
     */
    public static void playWord(DtWordOnline instance, int index, boolean isFirst) {
        /* 连续播放规则：根据次数确定播放哪个音。
         * @index：播放指定index的单词。
         * @isFirst：是首次播放，要显示出字母键盘。*/

        if (index < 0 || instance.adapter == null || instance.adapter.words == null) return;
        // Words carry their list position as index (see filterWords), so the index can be checked
        // directly against the adapter size.
        if (index > instance.adapter.words.size() - 1) return;    //越界

        DTWordData word = instance.adapter.words.get(index);
        if (word == null) return;
        if (instance.player == null) return;

        //取消计时
        if (instance.timer != null) {
            instance.timer.cancel();
            instance.timer = null;
        }
        // Clearing both the timer and any posted Handler messages stops an earlier word's pending
        // callback from starting a second playback chain alongside this one.
        if (instance.messageHandler != null) instance.messageHandler.removeCallbacksAndMessages(null);

        //修改上次的播放图标、还原背景（只限当前屏显的）
        if (instance.currentWord != null) {
            // Only a row that is on screen has a child view. Rows scrolled off screen are redrawn
            // correctly later, because getView reads isplaying and currentWord.
            View view = instance.getChildView(instance.wordList, instance.currentWord.index);
            if (view != null) {
                PathBuilder.setItemState(view, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
            }
            instance.currentWord.isplaying = false;    //不再播放
        }

        //刷新当前朗读单词
        instance.currentWord = word;

        // isFirst is true when a word starts afresh: the start button, a list tap, or the timer
        // moving on to another word. Repeats of the same word pass false, so the keyboard and
        // partial input survive between plays.
        if (isFirst) {
            //显示字母键盘
            instance.letterLayout.removeAllViews();

            //依据单词字符显示填空状态、随机字母
            instance.blanks = "";
            // A word with no letters gets no keyboard, and blanks stays empty.
            int letters = instance.currentWord.worden.length();    //单词字母数
            if (letters > 0) {
                StringBuilder sb = new StringBuilder();
                List<String> alphas = new ArrayList<>();
                for (int i = 0; i < letters; i++) {
                    sb.append("_ ");
                    String s = instance.currentWord.worden.substring(i, i + 1);
                    // The word's own letters are collected without duplicates, so "apple" yields
                    // a, p, l, e.
                    if (!alphas.contains(s)) alphas.add(s);    //记录单词的字母，去重
                }
                instance.blanks = sb.toString();

                //随机字母：在单词本身字母基础上添加m_AddLetter个随机字母
                int mix = alphas.size() + MainApp.appData.m_AddLetter;    //总字母数
                // Example with m_AddLetter at 6: "apple" has 4 distinct letters, so mix is 10.
                // Since 10 < 20, random letters are added until 10 distinct letters exist. A word
                // with at least 26 - m_AddLetter distinct letters instead gets the whole lowercase
                // alphabet added.
                if (mix < 26 - MainApp.appData.m_AddLetter) {    //字母种类较少，混入其他随机字母
                    while (alphas.size() < mix) {
                        // Math.random()*26 lies in [0,26), so adding 97 and truncating gives 'a'
                        // to 'z'. The loop draws again until it finds a letter not yet present.
                        String tmp = String.valueOf((char) (Math.random() * 26 + 97));    //随机小写字母
                        if (!alphas.contains(tmp)) alphas.add(tmp);
                    }
                } else {    //单词中字母种类超过26-m_AddLetter，显示所有字母
                    for (int i = 0; i < 26; i++) {
                        String tmp = String.valueOf((char) (97 + i));
                        if (!alphas.contains(tmp)) alphas.add(tmp);
                    }
                }
                // Shuffling mixes the word's own letters among the extra ones.
                Collections.shuffle(alphas);

                //计算每行放置的按钮个数
                int btnsize = instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                int btnmargin = instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                // btninrow is how many 44dp buttons, each with a 1dp margin on both sides, fit
                // into the screen width minus 12dp of padding at each edge.
                int btninrow = (MainApp.screenWidth - instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / (btnsize + btnmargin * 2);
                int row = (int) Math.ceil(alphas.size() / (double) btninrow); //总行数
                // Spreads the buttons evenly across rows. For example, 10 letters with 7 fitting
                // per row give row = 2 and each = 5, so the rows hold 5 and 5 instead of 7 and 3.
                int each = (int) Math.ceil(alphas.size() / (double) row); //每行的按钮数

                // One listener serves every letter button and reads the letter from the touched
                // button's text.
                LetterTouchListener listener = instance.new LetterTouchListener();

                LinearLayout ll = null;
                for (int i = 0; i < alphas.size(); i++) {
                    // A new row starts every "each" buttons. Because i starts at 0, ll is created
                    // before the first button is added.
                    if (i % each == 0) {
                        ll = new LinearLayout(instance.mainActivity);    //创建线性布局
                        LinearLayout.LayoutParams lp = PathBuilder.initRow(ll, LinearLayout.HORIZONTAL, Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        ll.setLayoutParams(lp);
                        instance.letterLayout.addView(ll);    //添加新行
                    }

                    //创建按钮。设置按钮样式，并添加到线性布局
                    TextView btn = new TextView(instance.mainActivity);   //创建按钮
                    btn.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp44), instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), instance.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    btn.setLayoutParams(lp);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    btn.setText(alphas.get(i));
                    btn.setTextColor(instance.getResources().getColor(R.color.colorLightBlack));
                    btn.setBackgroundResource(R.drawable.gradual_blue);
                    btn.setOnTouchListener(listener);

                    ll.addView(btn);    //添加按钮
                }
            }

            //显示填空字符串
            instance.wordView.setText(instance.blanks);
        }

        //修改播放图标、背景
        View view2 = instance.getChildView(instance.wordList, instance.currentWord.index);
        if (view2 != null) {
            PathBuilder.setItemState(view2, R.drawable.shape_textview_p, R.id.ivclickplay, View.VISIBLE);
        }
        //当前单词开始播放。注意：有可能已被取消。
        instance.currentWord.isplaying = true;

        //设置音源
        String audio;
        // Example with both clips present and repeatCount 3: the word plays audio0, then audio1,
        // then audio0, and then the list moves on. When audio1 is empty, every play uses audio0.
        if (instance.repeatIndex % 2 == 0) {  //偶数次播放audio0
            audio = instance.audioDir + word.audio0;
        } else if (!TextUtils.isEmpty(word.audio1)) {  //奇数次播放audio1
            audio = instance.audioDir + word.audio1;
        } else {    //audio1为空，继续播放audio0
            audio = instance.audioDir + word.audio0;
        }
        boolean isTruePlay = false;
        // If the file is missing or cannot be prepared, nothing sounds. The timer still starts
        // with a length of 0, so the sequence keeps moving after the interval.
        if (PathBuilder.fileExists(audio)) {
            instance.player.reset();
            try {
                instance.player.setDataSource(audio);
                instance.player.prepare();
                isTruePlay = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isTruePlay) {
            // Playback speed can only be changed on API 23 and later. The rate is reset only when
            // it differs from speed/10 by more than 0.01; for example, speed 8 gives 0.8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Math.abs(instance.player.getPlaybackParams().getSpeed() - instance.speed / 10f) > 0.01) {
                    instance.player.setPlaybackParams(instance.player.getPlaybackParams().setSpeed(instance.speed / 10f));
                }
            }
            instance.player.start();
        }
        //开始计时
        instance.timer = instance.new PlayTimer((isTruePlay ? instance.player.getDuration() : 0) * 10 / instance.speed, 17);
        instance.timer.start();

        //确保ListView正在显示当前播放项。
        if (instance.currentWord.index < instance.wordList.getFirstVisiblePosition() || instance.currentWord.index > instance.wordList.getLastVisiblePosition()) {
            instance.wordList.requestFocusFromTouch();
            instance.wordList.setSelection(instance.currentWord.index);
        }
        // The button label doubles as the playback state. The click handler reads "开始" to choose
        // between playing and pausing.
        instance.actionButton.setText("暂停");
    }

    /**
     * Returns without action when the activity is finishing, the view is destroyed or the player
     * has been released. currentWord is kept, so pressing start again replays that word from its
     * first repeat with a fresh keyboard.
     */
    public static void pauseWord(DtWordOnline instance) {
        if (!instance.mainActivity.isFinishing() && !instance.destroyed && instance.player != null) {
            if (instance.timer != null) {
                instance.timer.cancel();
                instance.timer = null;
            }
            // Removing pending messages cancels a next play that was already scheduled during the
            // interval.
            if (instance.messageHandler != null) instance.messageHandler.removeCallbacksAndMessages(null);
            if (instance.currentWord != null) {
                instance.currentWord.isplaying = false;
                View view = instance.getChildView(instance.wordList, instance.currentWord.index);
                if (view != null) {
                    view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
            }
            if (instance.player.isPlaying()) {
                instance.player.pause();
            }
            instance.actionButton.setText("开始");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "DTWordOnline";
        return inflater.inflate(R.layout.fragment_dtwordonline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without a current unit, no views, listeners or player are set up.
        if (unit == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        mainActivity.setTitles("听写助手", "单词在线听写");
        //记录日志
        SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
        // Writes a per-user log entry, keyed "ItemStudied" plus the user id, that names the unit.
        editor.putString(PathBuilder.newBuilder("ItemStudied").append(mainActivity.userId).toString(), PathBuilder.newBuilder("您听写了 ").append(unit.unitname).append("的单词。").toString());
        editor.apply();

        //音频存储目录
        audioDir = PathBuilder.joinPath(new StringBuilder().append(MainApp.dataPath).append("/book"), MainApp.appData.m_BookID, "/mp3/");

        //初始化已下载音频列表
        downloadedFiles = BitmapHelper.listFileNames(audioDir);

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeek = rootView.findViewById(R.id.sbInterval);
        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeek = rootView.findViewById(R.id.sbRepeat);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeek = rootView.findViewById(R.id.sbSpeed);
        speedView = rootView.findViewById(R.id.tvSpeed);
        wordList = rootView.findViewById(R.id.lvWordlist);
        actionButton = rootView.findViewById(R.id.btAction);
        Button spyList = rootView.findViewById(R.id.btSpy);

        wordView = rootView.findViewById(R.id.tvWorden);
        letterLayout = rootView.findViewById(R.id.llLetters);
        Button btnClear = rootView.findViewById(R.id.btClear);
        Button btnDel = rootView.findViewById(R.id.btDel);
        Button btnOK = rootView.findViewById(R.id.btOK);

        btnClear.setText("清空");
        btnOK.setText("确定");
        btnDel.setText("删除");

        //获取单词朗读间隔、重复次数
        SharedPreferences prefs = mainActivity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Defaults when nothing is saved: a 6 s interval, 3 repeats, list order, no looping, and
        // speed 10 (1.0x).
        interval = prefs.getInt("DTWordOnlineInterval", 6);
        repeatCount = prefs.getInt("DTWordOnlineRepeat", 3);
        randomOrder = prefs.getBoolean("DTWordOnlineDisturb", false);
        loopEnabled = prefs.getBoolean("DTWordOnlineLoop", false);
        speed = prefs.getInt("DTWordOnlineSpeed", 10);

        //设置朗读间隔SeekBar控件
        intervalSeek.setMax(8);
        intervalSeek.setProgress(interval);
        intervalText.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));

        repeatSeek.setMax(4);
        // The repeat bar stores count minus 1, so progress 0 to 4 stands for 1 to 5 plays.
        repeatSeek.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));

        orderSwitch.setChecked(randomOrder);
        loopSwitch.setChecked(loopEnabled);

        // The speed bar stores speed minus 3, so progress 0 means 0.3x and progress 7 means 1.0x.
        speedSeek.setProgress(speed - 3);
        String tmp = String.format(Locale.CHINESE, "语速：%.1f", speed / 10d);
        // Label buckets: below 6 very slow, 6 to 7 slower, 8 to 9 slightly slow, 10 normal, 11 to
        // 12 slightly fast, 13 to 15 faster, and 16 or more very fast. For example, speed 12 reads
        // "语速：1.2 稍快".
        if (speed < 6) tmp = PathBuilder.newBuilder(tmp).append(" 很慢").toString();
        else if (speed < 8) tmp = PathBuilder.newBuilder(tmp).append(" 较慢").toString();
        else if (speed < 10) tmp = PathBuilder.newBuilder(tmp).append(" 稍慢").toString();
        else if (speed == 10) tmp = PathBuilder.newBuilder(tmp).append(" 正常").toString();
        else if (speed < 13) tmp = PathBuilder.newBuilder(tmp).append(" 稍快").toString();
        else if (speed < 16) tmp = PathBuilder.newBuilder(tmp).append(" 较快").toString();
        else tmp = PathBuilder.newBuilder(tmp).append(" 很快").toString();
        speedView.setText(tmp);

        // With no cached words, a loading popup is shown and the list is requested;
        // onRequestResult later fills the unit's list and calls filterWords. Otherwise the list is
        // built at once.
        if (unit.m_dtwordlist == null || unit.m_dtwordlist.size() <= 0) {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);

            View popLoadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            // The bar's maximum is set in onRequestResult, once the number of downloads is known.
            progressBar = popLoadingView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            popupWindow.setContentView(popLoadingView);
            //显示PopupWindow

            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            //下载指令。
            new RequestSender(mainActivity).sendRequest(String.valueOf(33), String.valueOf(MainApp.appData.m_CurrentUnit._id));
        } else filterWords();

        repeatIndex = 0;
        tvTitle.setText(String.format(Locale.getDefault(), "听写 %s", unit.unitname));
        actionButton.setText("开始");

        speedSeek.setProgress(speed - 3);
        tmp = String.format(Locale.CHINESE, "语速：%.1f", speed / 10d);
        if (speed < 6) tmp = PathBuilder.concat(tmp, " 很慢").toString();
        else if (speed < 8) tmp = PathBuilder.concat(tmp, " 较慢").toString();
        else if (speed < 10) tmp = PathBuilder.concat(tmp, " 稍慢").toString();
        else if (speed == 10) tmp = PathBuilder.concat(tmp, " 正常").toString();
        else if (speed < 13) tmp = PathBuilder.concat(tmp, " 稍快").toString();
        else if (speed < 16) tmp = PathBuilder.concat(tmp, " 较快").toString();
        else tmp = PathBuilder.concat(tmp, " 很快").toString();
        speedView.setText(tmp);

        // A single player serves the whole view lifetime. playWord reuses it through reset, and
        // onDestroyView releases it.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the playing flag and the list are refreshed here. Moving on to the next
                // play is left to PlayTimer, which runs independently of the clip.
                if (destroyed) return;
                if (currentWord != null) {
                    currentWord.isplaying = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing currentWord makes the running timer's onFinish return without
                // scheduling another play, so an error ends the sequence. Returning false lets
                // MediaPlayer also call the completion listener, which then finds currentWord
                // null.
                if (currentWord != null) {
                    currentWord.isplaying = false;
                    currentWord = null;
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        //开始朗读或暂停朗读
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts at the paused word, or at word 0 when none is current. Resetting
                // repeatIndex means the word plays again from audio0.
                if (actionButton.getText().toString().equals("开始")) {
                    repeatIndex = 0;
                    playWord(DtWordOnline.this, currentWord != null ? currentWord.index : 0, true);
                } else {
                    pauseWord(DtWordOnline.this);
                }
            }
        });

        intervalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The equality check skips the click sound and the preference write when the value
                // does not change. A new interval takes effect from the next play the timer
                // schedules.
                if (interval != progress) {
                    mainActivity.playClick();
                    String tmp = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    intervalText.setText(tmp);
                    interval = progress;
                    //保存
                    SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
                    editor.putInt("DTWordOnlineInterval", interval);
                    editor.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        repeatSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // repeatCount is read by PlayTimer.onFinish, so a change also applies to the word
                // now being played.
                if (progress + 1 != repeatCount) {
                    mainActivity.playClick();
                    String tmp = String.format(Locale.CHINESE, "重复次数：%d次", progress + 1);
                    repeatText.setText(tmp);
                    repeatCount = progress + 1;
                    //保存
                    SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
                    editor.putInt("DTWordOnlineRepeat", repeatCount);
                    editor.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // loopEnabled is read by onFinish when the last word in the list ends.
                if (loopEnabled != isChecked) {
                    mainActivity.playClick();
                    loopEnabled = isChecked;
                    //保存
                    SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
                    editor.putBoolean("DTWordOnlineLoop", loopEnabled);
                    editor.apply();
                }
            }
        });

        orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (randomOrder != isChecked) {
                    mainActivity.playClick();
                    //在过滤之前，一定要停止播放。
                    pauseWord(DtWordOnline.this);
                    randomOrder = isChecked;
                    //保存
                    SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
                    editor.putBoolean("DTWordOnlineDisturb", randomOrder);
                    editor.apply();

                    //过滤单词
                    filterWords();
                }
            }
        });

        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars, every callback saves the value. The new speed applies at
                // the next playWord, which sets both the rate and the timer length.
                speed = progress + 3;
                String tmp = String.format(Locale.CHINESE, "语速：%.1f", speed / 10d);
                if (speed < 6) tmp = PathBuilder.newBuilder(tmp).append(" 很慢").toString();
                else if (speed < 8) tmp = PathBuilder.newBuilder(tmp).append(" 较慢").toString();
                else if (speed < 10) tmp = PathBuilder.newBuilder(tmp).append(" 稍慢").toString();
                else if (speed == 10) tmp = PathBuilder.newBuilder(tmp).append(" 正常").toString();
                else if (speed < 13) tmp = PathBuilder.newBuilder(tmp).append(" 稍快").toString();
                else if (speed < 16) tmp = PathBuilder.newBuilder(tmp).append(" 较快").toString();
                else tmp = PathBuilder.newBuilder(tmp).append(" 很快").toString();
                speedView.setText(tmp);
                //保存
                SharedPreferences.Editor editor = PathBuilder.editPrefs(mainActivity, "YSMJFiles", 0);
                editor.putInt("DTWordOnlineSpeed", speed);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        spyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不用停止
                if (spyList.getText().toString().equals("看原文")) {
                    spyList.setText("关原文");
                    showOriginal = true;
                } else {
                    spyList.setText("看原文");
                    showOriginal = false;
                }
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

        // One listener serves the clear, delete and OK buttons and tells them apart by their text.
        ActionTouchListener listener = this.new ActionTouchListener();
        btnClear.setOnTouchListener(listener);
        btnDel.setOnTouchListener(listener);
        btnOK.setOnTouchListener(listener);
    }

    @Override
    public void onRequestResult(int sender_req, String result, JSONArray jsonArray, String request, byte[] bitmap) {
        // Handles the word-list request sent from onViewCreated.
        if (sender_req == 33) {
            //重置下载计数器
            downloadTotal = 0;
            downloadDone = 0;
            // The counters are reset so downloadTotal counts only the downloads queued for this
            // response.
            progressBar.setProgress(0);

            if (jsonArray != null) {
                // Replaces the unit's cached list, so a later view of this same unit object finds
                // words and skips the request.
                unit.m_dtwordlist = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is a positional array whose fields 0 to 7 are read below. The opt
                    // defaults fill in any field that is missing.
                    JSONArray item = jsonArray.optJSONArray(i);
                    String worden = item.optString(0, "");        //单词
                    String wordcn = item.optString(1, "");        //单词汉意
                    String phonetic = item.optString(2, "");      //国际音标
                    String audio0 = item.optString(3, "");          //发音MP3文件名
                    String audio0url = item.optString(4, "");      //下载地址
                    String audio1 = item.optString(5, "");        //之二
                    String audio1url = item.optString(6, "");      //之二
                    int wordlevel = item.optInt(7, 0);            //单词级别：0-默写、1-认读、3-拼写、5-拼读
                    DTWordData temp = new DTWordData();
                    temp.worden = worden;
                    temp.wordcn = wordcn;
                    temp.phonetic = phonetic;
                    temp.audio0 = audio0;
                    temp.audio0url = audio0url;
                    temp.audio1 = audio1;
                    temp.audio1url = audio1url;
                    temp.wordlevel = wordlevel;

                    unit.m_dtwordlist.add(temp);

                    // 检查audio0
                    if (audio0url.length() > 2 && !downloadedFiles.contains(audio0) && isInAudioDir(audio0)) {
                        downloadAudio(audio0url, audioDir + audio0);
                        downloadedFiles.add(audio0);
                    }

                    // 检查audio1
                    if (audio1url.length() > 2 && !downloadedFiles.contains(audio1) && isInAudioDir(audio1)) {
                        downloadAudio(audio1url, audioDir + audio1);
                        downloadedFiles.add(audio1);
                    }
                }
                // The list is built only after every entry has been parsed.
                filterWords();
            }
            // 设置进度处理。总任务数一经确定不再更改。以progressBar控制窗口的关闭。

            progressBar.setMax(downloadTotal);
            if (downloadDone >= downloadTotal && popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Resolves both paths canonically, so "." and ".." segments and links are resolved first. The
     * target must then begin with the base path plus a separator, so a name such as "../x.mp3" is
     * refused. An IOException counts as outside the directory.
     */
    private boolean isInAudioDir(String name) {
        try {
            File base = new File(audioDir).getCanonicalFile();
            File target = new File(audioDir, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The total is counted before the task starts. Each task runs on RequestSender.executor with
     * the URL and destination path as its parameters.
     */
    public final void downloadAudio(String url, String filePath) {
        downloadTotal++;
        new AudioDownloadTask(new AudioDownloadTask.Callback() {
            @Override
            public void onComplete(String result) {
                // The result string is not checked, so every completed task advances the progress
                // bar.
                downloadDone++;
                progressBar.setProgress(downloadDone);

                if (downloadDone >= downloadTotal) {  //所有任务完成后，关闭窗口
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            }

            @Override
            public void onProgress(Integer... values) {
            }
        }).executeOnExecutor(RequestSender.executor, url, filePath);
    }

    //过滤单词：按单词级别
    public final void filterWords() {
        // Keeps words whose level has its bit set in m_wordtype: level 0 uses bit 1, level 1 bit
        // 2, level 3 bit 4, and level 5 bit 8. For example, m_wordtype 5 keeps levels 0 and 3
        // only, and any other level is never listed.
        if (unit.m_dtwordlist != null && unit.m_dtwordlist.size() > 0) {
            ArrayList<DTWordData> words = new ArrayList<>();
            for (DTWordData item : unit.m_dtwordlist) {
                //过滤指定等级（默写、认读、拼写、拼读）的单词
                if ((item.wordlevel == 0 && (unit.m_wordtype & 1) > 0) ||
                        item.wordlevel == 1 && (unit.m_wordtype & 2) > 0 ||
                        item.wordlevel == 3 && (unit.m_wordtype & 4) > 0 ||
                        item.wordlevel == 5 && (unit.m_wordtype & 8) > 0) {
                    words.add(item);
                }
            }
            // When nothing matches, the previous adapter stays in place and a toast is shown.
            if (words.size() > 0) {
                //停止之前正在播放的项
                if (currentWord != null) {
                    currentWord.isplaying = false;
                    currentWord = null;
                }
                //乱序
                if (randomOrder) Collections.shuffle(words);
                //重新设置index。有可能有随机顺序
                for (int i = 0; i < words.size(); i++) {
                    // After an optional shuffle, index is set to the list position. This keeps
                    // adapter positions, getChildView lookups and PlayTimer's next-index
                    // arithmetic in agreement.
                    words.get(i).index = i;
                    words.get(i).isplaying = false;
                }
                // A new adapter is created on each call, and the item click listener is attached
                // again.
                adapter = new WordAdapter(getActivity(), words);
                wordList.setAdapter(adapter);
                wordList.setOnItemClickListener(new ItemClickListener());
            } else {
                Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps an adapter position to its on-screen row, or returns null when the row is scrolled
     * away. For example, with first visible position 5, index 7 gives child 2.
     */
    public View getChildView(ListView lv, int index) {
        if (lv == null) return null;

        View result;
        int first_view = lv.getFirstVisiblePosition();
        int last_view = lv.getLastVisiblePosition();
        if (index < first_view || index > last_view) {
            result = null;
        } else {
            result = lv.getChildAt(index - first_view);
        }
        return result;
    }

    public class ActionTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The pressed look is shown on down and restored on up or cancel. The button's action
            // runs only on up.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundResource(R.drawable.gradual_yellow_d);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundResource(R.drawable.gradual_yellow);
                // Without a current word the buttons have no effect, and a cancelled touch never
                // triggers an action.
                if (currentWord == null || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return false;
                String action = ((Button) view).getText().toString();
                switch (action) {
                    case "清空":
                        mainActivity.playClick();
                        wordView.setText(blanks);
                        break;
                    case "删除":
                        mainActivity.playClick();
                        String chars = wordView.getText().toString(); //单词：_ _ _
                        // Example: "a b _ " gives position 4, so "a " + "_ " + "_ " becomes "a _ _
                        // ", which clears the last filled letter.
                        int position = chars.indexOf("_ ");      //要删除的字母的位置，下标。注意：字符串有空格！
                        //依据position修改填空单词（删除对应的字母）
                        if (position >= 2) {
                            chars = chars.substring(0, position - 2) + "_ " + chars.substring(position);
                        } else {    //没有或在第一个字母位置，直接删除单词最后一个字母
                            // Covers the case with no blank left, such as "a b c " becoming "a b _
                            // ". It also covers a blank at position 0, where "_ _ _ " stays
                            // unchanged.
                            chars = chars.substring(0, chars.length() - 2) + "_ ";
                        }
                        wordView.setText(chars);  //填空单词
                        break;
                    case "确定":
                        mainActivity.playClick();
                        //判定填空的正确性：以颜色显示正确或错误
                        String words = currentWord.worden;
                        String myInput = wordView.getText().toString();
                        //显示彩虹字
                        SpannableString ss = new SpannableString(myInput);
                        // Letter i is compared with character 2*i, and the span covers that letter
                        // and its space. For example, "cat" checked against "c a _ " marks c and a
                        // green and the blank red. Case is ignored.
                        for (int i = 0; i < words.length(); i++) {
                            String target = words.substring(i, i + 1);
                            String myword = myInput.substring(i * 2, i * 2 + 1);
                            if (!target.toLowerCase().equals(myword.toLowerCase())) {
                                ss.setSpan(new ForegroundColorSpan(0xffff0000), i * 2, i * 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                ss.setSpan(new ForegroundColorSpan(0xff00ff00), i * 2, i * 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        wordView.setText(ss);
                        break;
                }

            }
            return true;
        }
    }

    public class LetterTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundResource(R.drawable.gradual_blue_d);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundResource(R.drawable.gradual_blue);
                // A cancelled touch only restores the button's look.
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;
                String chars = wordView.getText().toString(); //单词：_ _ _
                // Fills the first blank from the left; for example, "c _ _ " with t becomes "c t _
                // ". When no blank is left, a warning sound plays instead.
                int position = chars.indexOf("_ ");  //要填字母的位置
                if (position > -1) {
                    mainActivity.playClick();
                    //依据position修改填空单词
                    chars = chars.substring(0, position) + ((TextView) view).getText().toString() + chars.substring(position + 1);
                    wordView.setText(chars);  //填空单词
                } else {
                    mainActivity.playWarning();
                }
            }
            return true;
        }
    }

    /**
     * Measures the length of one play. Only onFinish does any work.
     */
    public class PlayTimer extends CountDownTimer {
        public PlayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (destroyed) return;
            // Returns when the field has already been cleared, so this finish cannot advance
            // playback a second time.
            if (timer == null) return;
            timer = null;
            if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);

            if (!mainActivity.isFinishing() && !destroyed) {
                if (player == null) return;
                if (player.isPlaying()) {
                    player.pause();
                }
                int index = -1; //播放下一个单词的索引
                if (currentWord == null) return;
                // Counts the play that just ended. Reaching repeatCount moves on to the next word;
                // otherwise the same word plays again.
                repeatIndex++;
                if (repeatIndex >= repeatCount) {
                    repeatIndex = 0;
                    currentWord.isplaying = false;
                    View view = getChildView(wordList, currentWord.index);
                    if (view != null) {
                        view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    // After the last word, playback wraps to word 0 when looping is on, and stops
                    // otherwise.
                    if (currentWord.index >= adapter.words.size() - 1) {
                        index = loopEnabled ? 0 : -1;
                    } else {
                        index = currentWord.index + 1;
                    }
                } else {
                    index = currentWord.index;
                }
                if (index >= 0) {
                    //播放下一个间隔之后，回调playWord(index)发音
                    messageHandler = new Handler();
                    // loop is true only when moving to another word, which tells playWord to
                    // rebuild the keyboard. The interval*1000 ms delay applies to repeats and new
                    // words alike, so an interval of 0 plays next at once.
                    final boolean loop = repeatIndex == 0;
                    final int target = index;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playWord(DtWordOnline.this, target, loop);
                        }
                    }, interval * 1000);
                } else {
                    //恢复当前项。局部不显示
                    View view = getChildView(wordList, currentWord.index);
                    if (view != null) {
                        // Without a next word, the highlight and state are cleared and the button
                        // returns to "开始". The next start then begins at word 0.
                        PathBuilder.setItemState(view, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
                    }
                    currentWord.isplaying = false;

                    currentWord = null;
                    actionButton.setText("开始");
                }
            }
        }
    }

    //单词列表Adapter
    public class WordAdapter extends BaseAdapter {
        /**
         * This is the filtered list, in which position p holds the word whose index is p.
         */
        public ArrayList<DTWordData> words;        //list表
        public LayoutInflater mLayoutInflater; //用于将xml初始化为View

        //内部类
        public class ViewHolder {
            public TextView cnText;    //中文释义
            public TextView enText;    //英文释义
            public ImageView icon;
        }

        public WordAdapter(Context c, ArrayList<DTWordData> words) {
            this.words = words;
            mLayoutInflater = LayoutInflater.from(c);
        }

        //必须实现的方法
        @Override
        public int getCount() {
            return words.size();
        }

        //必须实现的方法
        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        //必须实现的方法
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. The holder stored in the tag saves repeated findViewById lookups.
            if (convertView == null) {
                //用于将xml中定义的视图实体化为View
                convertView = mLayoutInflater.inflate(R.layout.item_dtonline, parent, false);

                //holder里面装的就是我们xml中定义的view
                holder = new ViewHolder();

                holder.icon = convertView.findViewById(R.id.ivclickplay);
                holder.cnText = convertView.findViewById(R.id.tvShowen);
                holder.enText = convertView.findViewById(R.id.tvTxtcn);

                convertView.setTag(holder);    //将Holder存储到convertView中
            } else {
                //从convertView中获取Holder
                holder = (ViewHolder) convertView.getTag();
            }

            //根据position获得相对应的数据
            DTWordData item = words.get(position);
            // The background follows currentWord, so the current word stays highlighted between
            // plays, while the icon follows isplaying.
            convertView.setBackgroundResource((currentWord != null && item.index == currentWord.index) ? R.drawable.shape_textview_p : R.drawable.shape_textview);

            holder.cnText.setText(item.wordcn);
            if (showOriginal) { // 显示英文释义
                holder.enText.setText(item.worden);
                holder.enText.setVisibility(View.VISIBLE);
            } else {
                holder.enText.setVisibility(View.GONE);
            }
            if (item.isplaying) { //正在播放
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        //参数position就是item在adapter里的位置，从0开始。
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position equals the word's index. The word starts from its first repeat
            // with a fresh keyboard.
            repeatIndex = 0;
            playWord(DtWordOnline.this, position, true);
        }
    }

    @Override
    public void onDestroyView() {
        // Tear-down order: close the popup, stop the timer and pending plays, then stop and
        // release the player. Setting player to null makes any later playWord or pauseWord return
        // early.
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (messageHandler != null) messageHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
