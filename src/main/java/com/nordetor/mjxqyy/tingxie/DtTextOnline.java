/*
 * Runs a dictation screen for one unit's text. It binds the unit's cached sentences, or requests
 * them over the network and queues background downloads for audio files not yet on disk. Settings
 * for interval, repeat count, shuffle, loop and speed are loaded from shared preferences in
 * onViewCreated, and each listener object is given this fragment. playItem makes an item current,
 * can build a shuffled letter keyboard for spelling it, seeks the shared MediaPlayer to the item's
 * start and starts a countdown sized to clip length and speed. pausePlayback and onDestroyView
 * cancel that timer and its handler, and the public fields are the state these parts share.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;

import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;
import app.ads2.PriceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 课文在线听写 Fragment
 * 支持课文在线语音播放、自定义听写顺序（顺序/乱序）与循环模式、单词字母拼写
 */
public class DtTextOnline extends BaseFragment {

    /** 标题和设置区 */
    public TextView tvInterval;       // 读音间隔显示
    /**
     * Progress 0..10 maps to intervalSeconds 2..12, because onViewCreated sets the max to 10 and
     * the progress to intervalSeconds minus 2.
     */
    public SeekBar sbInterval;        // 读音间隔调节
    public TextView tvRepeat;         // 重复次数显示
    /**
     * Progress 0..4 maps to repeatCount 1..5, through the offset of 1 applied in onViewCreated.
     */
    public SeekBar sbRepeat;          // 重复次数调节
    public Switch swOrder;            // 乱序开关
    public Switch swLoop;             // 循环开关
    /**
     * Progress is speedValue minus 3, so progress 0 means a speed value of 3, that is 0.3x
     * playback.
     */
    public SeekBar sbSpeed;           // 语速调节
    public TextView tvSpeed;          // 文本框：显示调整语速

    /** 听写列表区 */
    public ListView lvTextlist;       // 听写例句列表
    /**
     * Built by bindWordList over a copy of the unit's list that may be shuffled; playItem looks up
     * items in it by position.
     */
    public UnitListAdapter adapter;       // 听写卡片适配器
    public TextView wordText;         // 文本框：显示拼写单词（用下划线代替字母）
    public LinearLayout llLetters;    // 单词字母选择
    public Button btAction;           // 播放/暂停按钮

    /** 定时与状态 */
    public int intervalSeconds; // 读音间隔时长（单位：秒）
    public int repeatCount;     // 重复次数（1~5）
    public boolean loopEnabled; // 是否循环（单次/循环）
    public boolean shuffleEnabled; // 是否为乱序模式（顺序/乱序）
    /**
     * Tenths of normal speed, so 10 means 1.0x; playItem also divides the clip duration by it when
     * sizing the countdown, so it must not be zero.
     */
    public int speedValue;      // 语速值

    /** 音频播放控制 */
    public MediaPlayer mediaPlayer;
    /**
     * Before another item plays, playItem, pausePlayback and onDestroyView each drop its pending
     * callbacks and set it to null.
     */
    public Handler handler;

    /** 本地听写数据 */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    /**
     * One underscore for each character of the current item's text, rebuilt by playItem when
     * bAppend is true.
     */
    public String blanks;       // 下划线字母
    public int startIndex;      // 起始位置

    /** 播放状态 */
    public boolean started = false;
    /**
     * playItem cancels any existing timer before it creates the next one, so only the newest
     * item's timer runs.
     */
    public TaskCountDownTimer countDownTimer;
    /**
     * Its index locates the row in the list. Its playing flag is cleared when another item takes
     * over or when the list is rebuilt.
     */
    public PriceInfo currentItem;  // 当前激活项，播放状态

    /**
     * Directory ending in a slash; an item's audio path is this plus its fileName.
     */
    public String basePath;
    /**
     * Path last loaded into mediaPlayer; playItem skips reset and prepare when the next item uses
     * the same file, and clears this after a failed prepare.
     */
    public String currentPath;
    /**
     * Set to 0 in onRequestResult and compared with pendingCount there to decide whether the
     * loading popup can close.
     */
    public int loadedCount;
    /**
     * Number of downloads queued in onRequestResult; it also becomes the progress bar maximum.
     */
    public int pendingCount;
    /** 该集已下载文件 */
    public ArrayList loadedNames;

    /** 显示下载进度等信息 */
    public ProgressBar progressBar;

    /**
     * Sets the page key before inflating; the layout is not attached to the container here because
     * the fragment manager attaches the returned view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "DTTextOnline";
        return inflater.inflate(R.layout.fragment_dttextonline, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Popup, timer and posted callbacks are released before the player, so nothing scheduled
        // can reach mediaPlayer after release.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaPlayer != null) {
            // stop is called only while playing; release frees the native player, and nulling it
            // makes playItem and pausePlayback return early.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a current unit nothing is set up, and the base class's onViewCreated is not
        // called either.
        if (unitInfo == null) {
            return;
        }

        super.onViewCreated(view, savedInstanceState);
        //听写助手
        activity.setTitles("听写助手", "课文在线听写");//记录1条使用记录

        //记录学习记录
        SharedPreferences.Editor editor = activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
        // Stores a readable study entry under a key suffixed with the activity's extra flag; apply
        // writes it asynchronously.
        editor.putString("ItemStudied" + activity.extraFlag, "您听写了 " + unitInfo.unitname + "的课文。");
        editor.apply();

        //本地已下载的文件
        StringBuilder fileFolder = new StringBuilder().append(MainApp.filesDirPath).append("/book");
        // Example: filesDirPath /data/files and bookId 7 give /data/files/book7/mp3/.
        basePath = fileFolder.append(MainApp.adManager.bookId).append("/mp3/").toString();
        // Snapshot taken before any download starts; it is used to skip audio that is already
        // present.
        loadedNames = CommonUtils.listFileNames(basePath);

        //标题和设置区
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvInterval = rootView.findViewById(R.id.tvInterval);
        sbInterval = rootView.findViewById(R.id.sbInterval);
        tvRepeat = rootView.findViewById(R.id.tvRepeat);
        sbRepeat = rootView.findViewById(R.id.sbRepeat);
        swOrder = rootView.findViewById(R.id.swOrder);
        swLoop = rootView.findViewById(R.id.swLoop);
        sbSpeed = rootView.findViewById(R.id.sbSpeed);
        tvSpeed = rootView.findViewById(R.id.tvSpeed);

        //听写列表区
        lvTextlist = rootView.findViewById(R.id.lvTextlist);
        btAction = rootView.findViewById(R.id.btAction);
        Button btSpy = rootView.findViewById(R.id.btSpy);
        wordText = rootView.findViewById(R.id.tvWorden);
        llLetters = rootView.findViewById(R.id.llLetters);
        Button btClear = rootView.findViewById(R.id.btClear);
        Button btDel = rootView.findViewById(R.id.btDel);
        Button btOK = rootView.findViewById(R.id.btOK);

        btClear.setText("清空");
        btOK.setText("确定");
        btDel.setText("删除");

        // SharedPreferences 读取设置
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: 8 seconds, 3 repeats, ordered, no loop, speed 10.
        intervalSeconds = preferences.getInt("DTTextOnlineInterval", 8);   // 间隔秒数
        repeatCount = preferences.getInt("DTTextOnlineRepeat", 3);         // 重复次数
        shuffleEnabled = preferences.getBoolean("DTTextOnlineDisturb", false); // 乱序开关
        loopEnabled = preferences.getBoolean("DTTextOnlineLoop", false);   // 循环开关
        speedValue = preferences.getInt("DTTextOnlineSpeed", 10);          // 语速值

        // 设置间隔秒数滑块
        sbInterval.setMax(10);
        // An interval of 8 becomes progress 6 on the 0..10 slider.
        sbInterval.setProgress(intervalSeconds - 2);
        tvInterval.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", intervalSeconds));
        // 设置重复次数滑块
        sbRepeat.setMax(4);
        // A repeat count of 3 becomes progress 2 on the 0..4 slider.
        sbRepeat.setProgress(repeatCount - 1);
        tvRepeat.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));

        // 设置开关初始状态
        swOrder.setChecked(shuffleEnabled); // 是否乱序
        swLoop.setChecked(loopEnabled);     // 是否循环

        // 设置语速初始值并更新显示（1.0为正常）
        sbSpeed.setProgress(speedValue - 3); // seekbar min=0 对应 speed=3
        // speedValue 10 shows 1.0 with the normal label; 7 shows 0.7 and takes the second branch,
        // since it is at least 6 but below 8.
        String speedStr = String.format(Locale.CHINESE, "语速：%.1f", speedValue / 10.0);
        if (speedValue < 6) speedStr += " 很慢";
        else if (speedValue < 8) speedStr += " 较慢";
        else if (speedValue < 10) speedStr += " 稍慢";
        else if (speedValue == 10) speedStr += " 正常";
        else if (speedValue < 13) speedStr += " 稍快";
        else if (speedValue < 16) speedStr += " 较快";
        else speedStr += " 很快";
        tvSpeed.setText(speedStr);

        //显示例句列表
        if (unitInfo.m_dttextlist != null && unitInfo.m_dttextlist.size() > 0) {
            //获取听写内容
            bindWordList();
        } else {
            //创建并显示进度条弹窗
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            // progressBar is created only on this branch, and onRequestResult writes to it.
            progressBar = contentView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            //处理联网操作
            HttpPostTask task = new HttpPostTask(activity);
            // This token is the same value onRequestResult checks before it handles the reply.
            task.fetchDictationText(String.valueOf(114));
        }

        // Each new view starts from the first position.
        startIndex = 0;
        Locale.getDefault();

        tvTitle.setText("听写 " + unitInfo.unitname);
        btAction.setText("播放");
        // 设置语速初始值并更新显示（1.0为正常）
        sbSpeed.setProgress(speedValue - 3); // seekbar min=0 对应 speed=3
        speedStr = String.format(Locale.CHINESE, "语速：%.1f", speedValue / 10.0);
        if (speedValue < 6) speedStr += " 很慢";
        else if (speedValue < 8) speedStr += " 较慢";
        else if (speedValue < 10) speedStr += " 稍慢";
        else if (speedValue == 10) speedStr += " 正常";
        else if (speedValue < 13) speedStr += " 稍快";
        else if (speedValue < 16) speedStr += " 较快";
        else speedStr += " 很快";
        tvSpeed.setText(speedStr);

        // 初始化音频播放器
        mediaPlayer = new MediaPlayer();
        // 播放完成监听
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(10, this));
        // 播放错误监听
        mediaPlayer.setOnErrorListener(new MediaErrorListener(3, this));
        // 播放/暂停按钮
        btAction.setOnClickListener(new TextOnlinePlayClickListener(this));

        //读音间隔滑块
        sbInterval.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 0));

        //重复次数滑块
        sbRepeat.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 1));

        //循环开关
        swLoop.setOnCheckedChangeListener(new TextOnlineSwitchListener(this, 0));

        //乱序开关
        swOrder.setOnCheckedChangeListener(new TextOnlineSwitchListener(this, 1));

        //语速滑块
        sbSpeed.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 2));

        // The listener gets the button itself along with the fragment.
        btSpy.setOnClickListener(new TextOnlineToggleOriginalListener(this, btSpy));

        // 拼写操作按钮
        DtTextOnlineTouchListener wordTouchListener = new DtTextOnlineTouchListener(this, 0);
        btClear.setOnTouchListener(wordTouchListener);
        btDel.setOnTouchListener(wordTouchListener);
        btOK.setOnTouchListener(wordTouchListener);
    }

    /**
     * 绑定听写列表到 ListView
     */
    public final void bindWordList() {
        //听写例句或课文内容
        if (unitInfo.m_dttextlist != null && unitInfo.m_dttextlist.size() > 0) {
            //清除当前项
            if (currentItem != null) {
                // The old current item is reset so no row in the rebuilt list still carries a
                // playing flag.
                currentItem.playing = false;
                currentItem = null;
            }
            //顺序乱序
            ArrayList<PriceInfo> list = new ArrayList<>(unitInfo.m_dttextlist);
            if (shuffleEnabled) {
                Collections.shuffle(list);
            }
            //记录顺序位置对应的item
            for (int i = 0; i < list.size(); i++) {
                // index records the display position that playItem and getVisibleItemView use;
                // after shuffling, an item that was first in the unit but sits in slot 3 gets
                // index 3.
                list.get(i).index = i;
                list.get(i).playing = false;
            }

            //填充列表
            adapter = new UnitListAdapter(this, getActivity(), list);
            lvTextlist.setAdapter(adapter);

            //单击点击事件
            lvTextlist.setOnItemClickListener(new ItemClickRouter(10, this));
        } else {
            // Shown when there is no text to bind, for example when a reply produced no rows.
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从网络获取听写文本后，的回调
     */
    @Override
    public final void onRequestResult(int token, String key, JSONArray wordList, String recordedFile) {
        // Only the reply carrying the token sent from onViewCreated is handled.
        if (token == 114) {
            pendingCount = 0;
            loadedCount = 0;
            progressBar.setProgress(0);

            //转换为有效数据
            if (wordList != null) {
                ArrayList<PriceInfo> list = new ArrayList<>();
                // The new list replaces the unit's sentences before it is filled, so earlier data
                // is dropped.
                unitInfo.m_dttextlist = list;
                for (int i = 0; i < wordList.length(); i++) {
                    // Each row is an array with text at 1, translation at 2, file name at 3,
                    // download URL at 4, and start and end seconds at 5 and 6.
                    JSONArray row = wordList.optJSONArray(i);
                    row.optInt(0, 0);
                    String text = row.optString(1, "");
                    String translation = row.optString(2, "");
                    String fileName = row.optString(3, "");
                    String url = row.optString(4, "");
                    String startTime = row.optString(5, "0");
                    String endTime = row.optString(6, "0");
                    PriceInfo item = new PriceInfo();
                    // Trims, then turns line breaks and runs of spaces into single spaces: "a\r\n
                    // b" becomes "a   b", then "a b".
                    item.text = text.trim().replace("\r\n", " ").replace("\n", " ").replace("   ", " ")
                            .replace("   ", " ").replace("  ", " ");
                    item.translation = translation;
                    item.fileName = fileName;
                    // Times arrive as text in seconds; a missing entry defaults to "0" and gives
                    // 0.0, while non-numeric text makes parseDouble throw NumberFormatException.
                    item.startTime = Double.parseDouble(startTime);
                    item.endTime = Double.parseDouble(endTime);
                    unitInfo.m_dttextlist.add(item);
                    //未下载的音频文件，后台下载
                    if (url.length() > 2 && !loadedNames.contains(fileName)
                            && isInsideBase(basePath, basePath + fileName)) {
                        String[] params = {url, basePath + fileName};
                        pendingCount++;
                        // Downloads run on the shared cached executor and report back to this
                        // fragment through the callback object.
                        new DownloadTask(0, new HomeImageCallback(1, this))
                                .executeOnExecutor(HttpPostTask.cachedExecutor, params);
                        // The name is marked at once, so a repeated file name later in the same
                        // reply does not queue a second download.
                        loadedNames.add(fileName);
                    }
                }
                //显示听写卡片
                bindWordList();
            }
            // The maximum equals the queued downloads; with none queued, 0 >= 0 closes the popup
            // at once, and that also happens when wordList is null.
            progressBar.setMax(pendingCount);

            if (loadedCount >= pendingCount) {//所有已下载完，关闭加载弹窗
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

            }
        }
    }

    /**
     * 跳转到指定下标并播放音频，更新 UI
     *
     * @param position 要播放项的位置
     * @param bAppend  是否重建拼写字母
     */
    public static void playItem(DtTextOnline dtTextOnline, int position, boolean bAppend) {
        // Ignores negative positions, positions past the end, calls made before the adapter exists
        // and calls after the player is released.
        if (position < 0) {
            return;
        }
        if (dtTextOnline.adapter == null || dtTextOnline.adapter.items == null) {
            return;
        }
        if (position <= dtTextOnline.adapter.items.size() - 1) {
            PriceInfo variable = (PriceInfo) dtTextOnline.adapter.items.get(position);
            if (variable == null) {
                return;
            }
            if (dtTextOnline.mediaPlayer == null) {
                return;
            }
            //取消原位置倒计时
            if (dtTextOnline.countDownTimer != null) {
                dtTextOnline.countDownTimer.cancel();
                dtTextOnline.countDownTimer = null;
            }
            if (dtTextOnline.handler != null) {
                dtTextOnline.handler.removeCallbacksAndMessages(null);
                dtTextOnline.handler = null;
            }
            //清除原位置状态和背景等控件
            if (dtTextOnline.currentItem != null) {
                // The old row is restyled only when it is on screen, because off-screen rows have
                // no view; its playing flag is cleared either way.
                View previousview = dtTextOnline.getVisibleItemView(dtTextOnline.lvTextlist, dtTextOnline.currentItem.index);
                if (previousview != null) {
                    previousview.setBackgroundResource(R.drawable.shape_textview);
                    previousview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
                dtTextOnline.currentItem.playing = false;
            }
            //当前项目
            dtTextOnline.currentItem = variable;
            // With bAppend false, the existing letter tiles and blanks stay as they are.
            if (bAppend) {//生成拼写字母
                //单词拼写
                dtTextOnline.llLetters.removeAllViews();
                dtTextOnline.blanks = "";
                int length = dtTextOnline.currentItem.text.length();
                if (length > 0) {
                    //取得字母
                    Object stringBuilder1 = new StringBuilder();
                    // Collects each distinct character of the text in first-seen order, spaces and
                    // punctuation included; "book" gives b, o, k and blanks "____".
                    ArrayList list1 = new ArrayList<String>();
                    for (int i = 0; i < length; i++) {
                        ((StringBuilder)stringBuilder1).append("_");
                        String str = dtTextOnline.currentItem.text.substring(i, i + 1);
                        if (!list1.contains(str)) {
                            list1.add(str);
                        }
                    }
                    dtTextOnline.blanks = ((StringBuilder)stringBuilder1).toString();
                    //取得随机字母
                    int extraCount = MainApp.adManager.chapterIndex;
                    int count = list1.size() + extraCount;
                    // For "book" with extraCount 3, the list has 3 entries and count is 6; 6 < 23,
                    // so random lowercase letters are drawn until three new ones are in. Otherwise
                    // every missing letter from a to z is added.
                    if (count < 26 - extraCount) {
                        char char1;
                        String str;
                        //随机添加字母
                        while (list1.size() < count) {
                            char1 = (char)('a' + (int)(Math.random() * 26.0));
                            str = String.valueOf(char1);
                            if (!list1.contains(str)) {
                                list1.add(str);
                            }
                        }
                    } else {
                        //添加所有字母
                        for (int i = 0; i < 26; i++) {
                            String letter = String.valueOf((char) ('a' + i));
                            if (!list1.contains(letter)) {
                                list1.add(letter);
                            }
                        }
                    }
                    // Shuffling mixes the text's letters in with the extra ones on the keyboard.
                    Collections.shuffle(list1);

                    //字母按钮尺寸 44dp，边距 1dp
                    int itemSize = dtTextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                    int margin = dtTextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                    // 通过宽度计算每行放置的字母数
                    int columns = (MainApp.screenWidth - dtTextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2)/ (itemSize + margin * 2);
                    //计算行数和每行的字母数
                    int rows = (int) Math.ceil(list1.size() / (double) columns);
                    int lettersPerRow = (int) Math.ceil(list1.size() / (double) rows);
                    //点击事件监听器
                    DtTextOnlineTouchListener touchListener = new DtTextOnlineTouchListener(dtTextOnline, 1);

                    LinearLayout currentRow = null;
                    for (int i = 0; i < list1.size(); i++) {
                        //每行 lettersPerRow 个字母，超过则换行
                        if (i % lettersPerRow == 0) {
                            currentRow = new LinearLayout(dtTextOnline.activity);
                            currentRow.setOrientation(LinearLayout.HORIZONTAL);
                            currentRow.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            rowParams.gravity = Gravity.CENTER;
                            currentRow.setLayoutParams(rowParams);
                            dtTextOnline.llLetters.addView(currentRow);
                        }

                        TextView tv = new TextView(dtTextOnline.activity);
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dtTextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp44), dtTextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                        lp.gravity = Gravity.CENTER;
                        lp.setMargins(margin, margin, margin, margin);
                        tv.setLayoutParams(lp);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        tv.setText((CharSequence) list1.get(i));
                        tv.setTextColor(dtTextOnline.getResources().getColor(R.color.colorLightBlack));
                        tv.setBackgroundResource(R.drawable.gradual_blue);
                        tv.setOnTouchListener(touchListener);
                        currentRow.addView(tv);
                    }
                }
                // The spelling field starts with all blanks; with bAppend false it is left
                // unchanged.
                dtTextOnline.wordText.setText(dtTextOnline.blanks);
            }
            //更新项目的显示
            View view = dtTextOnline.getVisibleItemView(dtTextOnline.lvTextlist, dtTextOnline.currentItem.index);
            if (view != null) {
                view.setBackgroundResource(R.drawable.shape_textview_p);
                view.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
            }
            dtTextOnline.currentItem.playing = true;

            // z means the file must be loaded. It is false when this path is already loaded, and
            // false with playable false when the path leaves basePath or the file is missing; the
            // countdown still starts in both cases.
            boolean z = true;
            // 音频文件不存在或加载失败时不播放，仍启动倒计时
            boolean playable = true;
            String str = dtTextOnline.basePath + variable.fileName;
            if (str.equals(dtTextOnline.currentPath)) {
                z = false;
            } else if (!isInsideBase(dtTextOnline.basePath, str) || !new File(str).exists()) {
                z = false;
                playable = false;
            }

            if (z) {
                // MediaPlayer accepts setDataSource only in its idle state, hence reset first;
                // prepare here blocks until the file is ready.
                dtTextOnline.mediaPlayer.reset();
                try {
                    dtTextOnline.currentPath = str;
                    dtTextOnline.mediaPlayer.setDataSource(str);
                    dtTextOnline.mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing currentPath after a failure forces a fresh load on the next call
                    // instead of reusing the failed state.
                    dtTextOnline.currentPath = null;
                    playable = false;
                }
            }

            if (playable) {
                //若语速不一致，更新
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    float speed1 = dtTextOnline.mediaPlayer.getPlaybackParams().getSpeed();
                    // Params are written only when the current speed differs from the target by
                    // more than 0.01; speedValue 12 targets 1.2.
                    if (Math.abs(speed1 - (float) dtTextOnline.speedValue / 10) > 0.01) {
                        dtTextOnline.mediaPlayer.setPlaybackParams(dtTextOnline.mediaPlayer.getPlaybackParams().setSpeed((float) dtTextOnline.speedValue / 10));
                    }
                }

                //跳转开播
                dtTextOnline.mediaPlayer.seekTo((int) (variable.startTime * 1000));
                dtTextOnline.mediaPlayer.start();
            }

            //计算播放时长
            long val = variable.endTime > 0.001 ? (int) ((variable.endTime - variable.startTime) * 1000) : (playable ? dtTextOnline.mediaPlayer.getDuration() - (int) (variable.startTime * 1000) : 0);
            // 播放倒计时
            dtTextOnline.countDownTimer = new TaskCountDownTimer(dtTextOnline, 10 * val / dtTextOnline.speedValue, 9);
            dtTextOnline.countDownTimer.start();

            // 确保目标项在可见区域
            if (dtTextOnline.currentItem.index < dtTextOnline.lvTextlist.getFirstVisiblePosition() || dtTextOnline.currentItem.index > dtTextOnline.lvTextlist.getLastVisiblePosition()) {
                dtTextOnline.lvTextlist.requestFocusFromTouch();
                dtTextOnline.lvTextlist.setSelection(dtTextOnline.currentItem.index);
            }

            dtTextOnline.btAction.setText("暂停");
        }
    }

    /**
     * 暂停当前播放并重置状态
     */
    public static void pausePlayback(DtTextOnline dtTextOnline) {
        // Returns without action while the activity is finishing, while the fragment's paused flag
        // is set, or after the player has been released.
        if (dtTextOnline.activity.isFinishing()) {
            return;
        }
        if (dtTextOnline.paused) {
            return;
        }
        if (dtTextOnline.mediaPlayer == null) {
            return;
        }
        //取消倒计时
        if (dtTextOnline.countDownTimer != null) {
            // The timer is cancelled before pausing so it cannot move on to the next item.
            dtTextOnline.countDownTimer.cancel();
            dtTextOnline.countDownTimer = null;
        }
        if (dtTextOnline.handler != null) {
            dtTextOnline.handler.removeCallbacksAndMessages(null);
            dtTextOnline.handler = null;
        }
        if (dtTextOnline.currentItem != null) {
            //取消背景状态
            dtTextOnline.currentItem.playing = false;
            // The play icon is hidden but, unlike in playItem, the row background stays
            // highlighted.
            View view = dtTextOnline.getVisibleItemView(dtTextOnline.lvTextlist, dtTextOnline.currentItem.index);
            if (view != null) {
                view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
        }
        //停止播放
        if (dtTextOnline.mediaPlayer.isPlaying()) {
            // currentPath is kept, so replaying the same item skips reloading the file.
            dtTextOnline.mediaPlayer.pause();
        }
        dtTextOnline.btAction.setText("播放");

    }

    /**
     * 判断文件路径是否位于指定目录之内
     */
    private static boolean isInsideBase(String base, String path) {
        // Canonical paths resolve "..", so base /a/mp3 with path /a/mp3/../x.mp3 gives /a/x.mp3
        // and fails. The added separator also rejects a sibling such as /a/mp3x/y, and the base
        // itself does not count as inside; any IOException counts as outside.
        try {
            String baseDir = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(baseDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取指定位置的可见 View
     */
    public final View getVisibleItemView(ListView listView, int position) {
        // ListView children are indexed from the first visible position, so first 4 and position 6
        // give child 2; rows off screen return null.
        if (listView == null) return null;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        }
        return null;
    }
}
