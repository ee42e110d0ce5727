/*
 * Runs a paper-dictation page that reads a unit's words aloud one at a time. onViewCreated loads
 * the saved interval, repeat, order, loop and speed settings into the controls. It then either
 * builds the word list from unitInfo.m_dtwordlist or shows a loading popup and requests the words;
 * onRequestResult fills the list and queues any missing audio downloads. The static playWord plays
 * one row's local audio at the chosen speed and starts a TaskCountDownTimer, while pausePlayback
 * cancels that timer and the handler and pauses the player. The MediaPlayer, timer, handler and
 * currentWord are shared by these methods and released in onDestroyView.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;
import app.ads2.BookDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class DtWordPaper extends com.nordetor.mjxqyy.utilitis.BaseFragment
{
    // UI
    public TextView intervalText, repeatText, speedText;
    public SeekBar intervalSeekBar, repeatSeekBar, speedSeekBar;
    public Switch orderSwitch, loopSwitch;
    public ListView wordListView;
    public Button playButton;
    public ProgressBar progressBar;
    /**
     * A single player created in onViewCreated and reused for every word through reset(); released
     * and nulled in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public Handler handler;
    /**
     * Replaced for each word in playWord, where its length is the audio duration scaled by
     * speedValue; cancelled before any new word, on pause and on destroy.
     */
    public TaskCountDownTimer playTimer;

    /**
     * Playback rate in tenths, so 10 means 1.0x; the speed seek bar shows speedValue - 3, so
     * progress 0 means 0.3x.
     */
    public int speedValue;
    public boolean loopEnabled;
    public boolean shuffleEnabled;
    /**
     * Kept in 1..5; the repeat seek bar shows repeatCount - 1.
     */
    public int repeatCount;
    public int intervalSeconds;
    /**
     * Its parity picks the audio in playWord: even plays the word file, odd plays the sentence
     * file.
     */
    public int playIndex;
    /**
     * downloadTotal counts the downloads queued by onRequestResult and becomes the progress bar
     * maximum; the popup is dismissed there once completedCount reaches it.
     */
    public int downloadTotal;
    public int completedCount;

    /**
     * Set in onViewCreated to filesDirPath + "/book" + bookId + "/mp3/"; the trailing slash lets
     * file names be appended directly.
     */
    public String audioBaseDir;
    /**
     * Names already in audioBaseDir plus every name queued for download, so a file shared by
     * several words is fetched once.
     */
    public ArrayList downloadedFiles;

    public UnitListAdapter wordAdapter;

    /**
     * The row currently highlighted and flagged playing; playWord and pausePlayback use its index
     * to find the row view.
     */
    public BookDetail currentWord;

    /**
     * Read once when the fragment is constructed; if it is null, onViewCreated returns before any
     * setup.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pageKey="DTWordPaper";
        return inflater.inflate(R.layout.fragment_dtwordpaper, container, false);
    }

    @Override
    public final void onDestroyView()
    {
        // The timer and handler are cleared before the player is released, so no scheduled work is
        // left to touch a released MediaPlayer.
        super.onDestroyView();

        if (popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (playTimer != null)
        {
            playTimer.cancel();
            playTimer = null;
        }

        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mediaPlayer != null)
        {
            // stop() is called only while playing; release() follows in every case.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Returning here skips super.onViewCreated, so none of the views are wired up for a
        // missing unit.
        if (unitInfo == null)
            return;

        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("听写助手", "单词纸质听写");

        // Saves a summary of what was studied under a key suffixed with the activity's extraFlag.
        SharedPreferences.Editor editor = activity.getSharedPreferences("YSMJFiles", 0).edit();
        String text = "您听写了 "+unitInfo.unitname+"的单词。";
        editor.putString("ItemStudied"+activity.extraFlag, text);
        editor.apply();

        // The assignment inside the call sets audioBaseDir and lists the files already downloaded
        // there.
        downloadedFiles = CommonUtils.listFileNames(audioBaseDir= new StringBuilder().append(MainApp.filesDirPath).append("/book").append(
                MainApp.adManager.bookId).append("/mp3/").toString());

        // 1. 找到控件
        TextView title = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = rootView.findViewById(R.id.sbInterval);

        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = rootView.findViewById(R.id.sbRepeat);

        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeekBar = rootView.findViewById(R.id.sbSpeed);
        speedText = rootView.findViewById(R.id.tvSpeed);
        wordListView = rootView.findViewById(R.id.lvWordlist);
        playButton = rootView.findViewById(R.id.btAction);

        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);

        // Defaults: interval 0 s, repeat 3, shuffle off, loop off, speed 10 (1.0x).
        intervalSeconds = preferences.getInt("DTWordInterval", 0);
        repeatCount = preferences.getInt("DTWordRepeat", 3);
        shuffleEnabled = preferences.getBoolean("DTWordDisturb", false);
        loopEnabled = preferences.getBoolean("DTWordLoop", false);
        speedValue = preferences.getInt("DTWordSpeed", 10);

        // 2. 读音间隔 (0-8秒)
        intervalSeekBar.setMax(8);
        intervalSeekBar.setProgress(intervalSeconds);
        String text2 = String.format(Locale.getDefault(), "读音间隔：%d秒", intervalSeconds);
        intervalText.setText(text2);

        // 3. 重复次数 (1-5次)
        repeatSeekBar.setMax(4);
        // For example, the default repeatCount of 3 puts the bar at progress 2.
        repeatSeekBar.setProgress(repeatCount - 1);
        text2 = String.format(Locale.getDefault(), "重复次数：%d次", repeatCount);
        repeatText.setText(text2);

        // 4. 顺序/打乱
        orderSwitch.setChecked(shuffleEnabled);
        loopSwitch.setChecked(loopEnabled);

        // 5. 语速
        speedSeekBar.setProgress(speedValue - 3);
        String phase=String.format(Locale.CHINESE, "语速：%.1f", speedValue/10.0);
        if (speedValue<6)
            phase += " 很慢";
        else
        if (speedValue<8)
            phase += " 较慢";
        else
        if (speedValue<10)
            phase += " 稍慢";
        else
        if (speedValue == 10)
            phase += " 正常";
        else
        if (speedValue<13)
            phase += " 稍快";
        else
        if (speedValue<16)
            phase += " 较快";
        else
            phase += " 很快";

        speedText.setText(phase);

        ArrayList<BookDetail> wordplaybacks=unitInfo.m_dtwordlist;
        // With no cached words, a loading popup covers the page until onRequestResult handles the
        // reply; the progress bar it holds is the one onRequestResult updates.
        if (wordplaybacks==null || wordplaybacks.size()<=0)
        {
            // 显示pop加载提醒
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            // 设置好参数之后再show
            progressBar = contentView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            popupWindow.setContentView(contentView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            // Request id 33 is the msgid that onRequestResult checks for.
            new HttpPostTask(activity).fetchDictationWord(String.valueOf(33), String.valueOf(unitInfo._id));
        }
        else
            buildWordList();

        // 7. 初始化数据
        playIndex = 0;
        String dtword = "听写 " + unitInfo.unitname;
        title.setText(dtword.toString());
        playButton.setText("播放");
        // Repeats the speed bar and label setup done above with the same speedValue.
        speedSeekBar.setProgress(speedValue - 3);
        phase=String.format(Locale.CHINESE, "语速：%.1f", speedValue/10.0);
        if (speedValue<6)
            phase += " 很慢";
        else
        if (speedValue<8)
            phase += " 较慢";
        else
        if (speedValue<10)
            phase += " 稍慢";
        else
        if (speedValue == 10)
            phase += " 正常";
        else
        if (speedValue<13)
            phase += " 稍快";
        else
        if (speedValue<16)
            phase += " 较快";
        else
            phase += " 很快";
        speedText.setText(phase);

        mediaPlayer = new MediaPlayer();
        // Completion and error events are routed back to this fragment through codes 13 and 6.
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(13, this));
        mediaPlayer.setOnErrorListener(new MediaErrorListener(6, this));

        // 8. 按钮事件
        playButton.setOnClickListener(new WordPaperPlayListener(this));

        //注册监听事件
        intervalSeekBar.setOnSeekBarChangeListener(new WordPaperSeekBarListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new WordPaperSeekBarListener(this, 1));
        loopSwitch.setOnCheckedChangeListener(new WordPaperSwitchListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new WordPaperSwitchListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new WordPaperSeekBarListener(this, 2));
    }

    /**
     * Builds the adapter from m_dtwordlist. A missing or empty list, or no entry passing the
     * filter, only shows a toast and leaves the old adapter in place.
     */
    public final void buildWordList()
    {
        if (unitInfo.m_dtwordlist != null && unitInfo.m_dtwordlist.size() > 0)
        {
            //对听写单元进行过滤，剔除单元不支持的音频类型
            ArrayList<BookDetail> plays = new ArrayList<>();
            for (BookDetail wordplayback: unitInfo.m_dtwordlist)
            {
                int num=wordplayback.type;
                // m_wordtype is a bitmask of allowed types: type 0 needs 0x1, 1 needs 0x2, 3 needs
                // 0x4 and 5 needs 0x8; any other type is dropped. For example, m_wordtype 5 keeps
                // types 0 and 3.
                if ((num == 0 && (unitInfo.m_wordtype &0x1) > 0) || (num == 1 && (unitInfo.m_wordtype &0x2) > 0) ||
                        (num == 3 && (unitInfo.m_wordtype &0x4) > 0) || (num == 5 && (unitInfo.m_wordtype &0x8) > 0))
                {
                    plays.add(wordplayback);
                }
            }

            if (plays.size() > 0)
            {
                // The old entry is unflagged because its index is about to be reassigned.
                if (currentWord != null)
                {
                    currentWord.playing = false;
                    currentWord = null;
                }

                // The shuffle happens before indices are assigned, so each index always matches
                // the row position in the new adapter.
                if (shuffleEnabled)
                    Collections.shuffle(plays);

                // index is the row position that getItemView and setSelection rely on; every
                // playing flag starts false.
                for (int i=0; i<plays.size(); i++)
                {
                    plays.get(i).index = i;
                    plays.get(i).playing = false;
                }

                wordAdapter = new UnitListAdapter(this, getActivity(), plays);

                wordListView.setAdapter(wordAdapter);
                // Item clicks go through router code 13 back to this fragment.
                wordListView.setOnItemClickListener(new ItemClickRouter(13, this));
            }
            else
                Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onRequestResult(int msgid, String body, JSONArray arr1, String arr2)
    {
        if (msgid == 33) //dictation word
        {
            // The download counters restart for each reply.
            downloadTotal = 0;
            completedCount = 0;
            progressBar.setProgress(0);

            if (arr1!= null)
            {
                // The fetched list replaces any previous one on the shared unit object, so later
                // visits can use it without a request.
                unitInfo.m_dtwordlist=new ArrayList<>();
                for(int i=0; i<arr1.length(); i++)
                {
                    // Each entry is an array of word, phonetic, meaning, audio file, audio URL,
                    // sentence file, sentence URL and type; missing fields become "" or 0.
                    JSONArray single = arr1.optJSONArray(i);

                    String word = single.optString(0, "");
                    String phonetic = single.optString(1, "");
                    String meaning = single.optString(2, "");
                    String audioFile = single.optString(3, "");
                    String audioUrl = single.optString(4, "");
                    String sentenceAudioFile = single.optString(5, "");
                    String sentenceAudioUrl = single.optString(6, "");
                    int kind = single.optInt(7, 0);
                    //增加播放信息单元
                    BookDetail wordinfo = new BookDetail();
                    wordinfo.word = word;
                    wordinfo.phonetic = phonetic;
                    wordinfo.meaning = meaning;
                    wordinfo.audioFile = audioFile;
                    wordinfo.audioUrl = audioUrl;
                    wordinfo.sentenceAudioFile = sentenceAudioFile;
                    wordinfo.sentenceAudioUrl = sentenceAudioUrl;
                    wordinfo.type = kind;
                    unitInfo.m_dtwordlist.add(wordinfo);

                    //下载音频
                    if (wordinfo.audioUrl.length()>2 && !downloadedFiles.contains(wordinfo.audioFile))
                    {
                        String[] params = new String[2];
                        params[0] = wordinfo.audioUrl;
                        params[1] = audioBaseDir + wordinfo.audioFile;
                        // Targets whose resolved path falls outside audioBaseDir are not
                        // downloaded; continue also skips the rest of this entry.
                        if (!isInsideDir(audioBaseDir, params[1]))
                            continue;
                        downloadTotal++;
                        DownloadTask task= new DownloadTask(0, new HomeImageCallback(4, this));
                        // Downloads run on HttpPostTask.singleExecutor and report through
                        // HomeImageCallback code 4.
                        task.executeOnExecutor(HttpPostTask.singleExecutor, params);
                        // The name is recorded when it is queued, so a repeat later in the same
                        // reply is not queued again.
                        downloadedFiles.add(wordinfo.audioFile);
                    }

                    if (wordinfo.sentenceAudioUrl.length()>2 && !downloadedFiles.contains(wordinfo.sentenceAudioFile))
                    {
                        String[] params = new String[2];
                        params[0] = wordinfo.sentenceAudioUrl;
                        params[1] = audioBaseDir + wordinfo.sentenceAudioFile;
                        if (!isInsideDir(audioBaseDir, params[1]))
                            continue;
                        downloadTotal++;
                        DownloadTask task= new DownloadTask(0, new HomeImageCallback(4, this));
                        task.executeOnExecutor(HttpPostTask.singleExecutor, params);
                        downloadedFiles.add(wordinfo.sentenceAudioFile);
                    }
                }
                // The list is rebuilt once after every entry is added, applying the type filter
                // and the shuffle.
                buildWordList();
            }
            progressBar.setMax(downloadTotal);
            // When nothing was queued, 0 >= 0 dismisses the popup at once; otherwise it stays up
            // here.
            if (completedCount >= downloadTotal)
            {
                if (popupWindow != null)
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }

    /**
     * Does nothing if the activity is finishing, the fragment is paused or there is no player.
     * Cancelling the timer and handler stops the next step from running; the current row keeps its
     * highlight but loses its play icon, and currentWord stays set.
     */
    public static void pausePlayback(DtWordPaper fragment)
    {
        if (!fragment.activity.isFinishing() && !fragment.paused && fragment.mediaPlayer != null)
        {
            if (fragment.playTimer != null)
            {
                fragment.playTimer.cancel();
                fragment.playTimer=null;
            }

            if (fragment.handler != null)
            {
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.handler = null;
            }

            if (fragment.currentWord != null)
            {
                fragment.currentWord.playing = false;
                View view = fragment.getItemView(fragment.wordListView, fragment.currentWord.index);
                if (view != null)
                    view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }

            if (fragment.mediaPlayer.isPlaying())
                fragment.mediaPlayer.pause();

            fragment.playButton.setText("播放");
        }
    }

    public static void playWord(DtWordPaper fragment, int position)
    {
        // Positions outside 0..size-1, or a missing adapter, are ignored.
        if (position >=0 && fragment.wordAdapter != null && fragment.wordAdapter.items!= null && position <=fragment.wordAdapter.items.size()-1)
        {
            BookDetail playback = (BookDetail) fragment.wordAdapter.items.get(position);
            if (playback != null && fragment.mediaPlayer != null)
            {
                // Any pending step from an earlier word is cancelled so only this word drives the
                // timer.
                if (fragment.playTimer != null)
                {
                    fragment.playTimer.cancel();
                    fragment.playTimer = null;
                }

                if (fragment.handler != null)
                {
                    fragment.handler.removeCallbacksAndMessages(null);
                    fragment.handler = null;
                }

                //停止前一个单词显示
                if (fragment.currentWord != null)
                {
                    View view = fragment.getItemView(fragment.wordListView, fragment.currentWord.index);
                    if (view !=null)
                    {
                        view.setBackgroundResource(R.drawable.shape_textview);
                        view.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                    }
                    fragment.currentWord.playing = false;
                }
                //设置当前单词显示
                fragment.currentWord = playback;
                View view = fragment.getItemView(fragment.wordListView, playback.index);
                if (view !=null)
                {
                    view.setBackgroundResource(R.drawable.shape_textview_p);
                    view.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
                }
                fragment.currentWord.playing = true;

                String path;
                // Odd playIndex falls back to the word audio when the entry has no sentence file.
                if (fragment.playIndex %2 ==0)
                    path=fragment.audioBaseDir+playback.audioFile;
                else  //播放原文音频
                if (TextUtils.isEmpty(playback.sentenceAudioFile))
                    path=fragment.audioBaseDir+playback.audioFile;
                else
                    path=fragment.audioBaseDir+playback.sentenceAudioFile;

                //准备读取本地音频
                if (isInsideDir(fragment.audioBaseDir, path) && new File(path).exists())
                {
                    fragment.mediaPlayer.reset();
                    try
                    {
                        fragment.mediaPlayer.setDataSource(path);
                        fragment.mediaPlayer.prepare();
                        // PlaybackParams needs API 23. The speed is set only when it differs by
                        // more than 0.01; for example, speedValue 8 sets 0.8.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            PlaybackParams params = fragment.mediaPlayer.getPlaybackParams();
                            if (Math.abs(params.getSpeed() - fragment.speedValue/10.0F) > 0.01)
                                fragment.mediaPlayer.setPlaybackParams(params.setSpeed(fragment.speedValue/10.0F));
                        }
                        fragment.mediaPlayer.start();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        fragment.mediaPlayer.reset();
                        Toast.makeText(fragment.getActivity(), "音频无法播放。", Toast.LENGTH_SHORT).show();
                        pausePlayback(fragment);
                        return;
                    }
                }

                //按音频时长和语速启动定时器
                fragment.playTimer = new TaskCountDownTimer(fragment, fragment.mediaPlayer.getDuration() *10/ fragment.speedValue, 12);
                fragment.playTimer.start();

                // The list is scrolled only when the current row lies outside the visible range.
                if (fragment.currentWord.index < fragment.wordListView.getFirstVisiblePosition() ||
                        fragment.currentWord.index > fragment.wordListView.getLastVisiblePosition())
                {
                    fragment.wordListView.requestFocusFromTouch();
                    fragment.wordListView.setSelection(fragment.currentWord.index);
                }

                fragment.playButton.setText("暂停");
            }
        }
    }

    /**
     * Both paths are made canonical, so ".." segments and links are resolved before comparing. The
     * base gets a trailing separator so that a sibling such as "mp3x" does not match "mp3". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Returns null for rows that are not on screen, since only visible rows have child views.
     * Child index is position minus the first visible position; for example, first visible 4 and
     * position 6 give child 2.
     */
    public final View getItemView(ListView listView, int position)
    {
        if (listView == null)
            return null;

        int firstvisible = listView.getFirstVisiblePosition();
        int lastvisiable = listView.getLastVisiblePosition();
        if (position >= firstvisible && position <= lastvisiable)
        {
            View view = listView.getChildAt(position-firstvisible);
            return view;
        }

        return null;
    }

}
