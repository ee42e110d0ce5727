/*
 * A fragment for text dictation that plays timed segments of a unit's audio files, one list row at
 * a time. It reads saved settings and wires the controls. The row list comes from the cached unit
 * data or, failing that, from request 114, whose result in onRequestResult starts downloads for
 * missing audio and then builds the list. playAt and pausePlayback share the media player, the
 * countdown timer, the handler and currentItem, so each of them cancels the timer and handler
 * before changing which row is playing.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;

import app.ads2.PriceInfo;
import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class DtTextPaper extends BaseFragment {

    /**
     * Captured once in the constructor; if it is null, onViewCreated returns before anything is
     * wired.
     */
    public final BookInfo.UnitInfo unitInfo;

    public TaskCountDownTimer playTimer;
    public Handler handler;
    public MediaPlayer mediaPlayer;
    /**
     * Set to 0 in onViewCreated; nothing in this class reads it back.
     */
    public int playIndex;
    /**
     * currentPath is the file the player was last prepared with, so a segment from the same file
     * only needs a seek; audioBaseDir ends with a slash because file names are appended to it
     * directly.
     */
    public String currentPath, audioBaseDir;
    /**
     * Names of the files already in the audio folder, plus every download started; an mp3 listed
     * here is never downloaded again.
     */
    public ArrayList fetchedNames;

    /**
     * pendingDownloads counts downloads started for one result; loadedCount is reset with it, but
     * nothing here increments it.
     */
    public int pendingDownloads;
    public int loadedCount;

    public PriceInfo currentItem;
    public UnitListAdapter textAdapter;

    public TextView intervalText, speedText, repeatText;
    public Switch orderSwitch, loopSwitch;
    public SeekBar intervalSeekBar, speedSeekBar, repeatSeekBar;
    public Button actionButton;
    public ListView textListView;
    public ProgressBar loadingProgress;

    public boolean shuffle;
    /**
     * speed is in tenths of normal rate (10 is 1.0x), repeatCount runs 1..5 through a seek bar
     * offset of one, and interval is read and shown in seconds.
     */
    public int interval, speed, repeatCount;
    public boolean loop;

    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links. The separator is added so that a
            // sibling such as "/x/mp3old" does not match base "/x/mp3"; failing to resolve either
            // path counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A ListView keeps views only for its visible rows, so an adapter position is shifted by the
     * first visible position; a row off screen gives null and its highlight is left for the
     * adapter to draw.
     */
    public final View getChildViewAt(ListView list, int position) {
        if (list == null) return null;
        int firstVisible = list.getFirstVisiblePosition();
        int lastVisible = list.getLastVisiblePosition();
        if (position < firstVisible || position > lastVisible) {
            return null; // Not currently visible
        }
        return list.getChildAt(position - firstVisible);
    }

    public static void playAt(DtTextPaper paper, int index) {
        // Out-of-range indexes, a missing adapter or a missing player end the call with nothing
        // changed, so the old row keeps playing.
        if (index < 0 || paper.textAdapter == null || paper.textAdapter.items == null || index > paper.textAdapter.items.size()-1)
            return;

        PriceInfo newItem = (PriceInfo) paper.textAdapter.items.get(index);
        if (newItem == null || paper.mediaPlayer == null)
            return;

        // Cancel and clear the old timer and handler
        if (paper.playTimer != null) {
            paper.playTimer.cancel();
            paper.playTimer = null;
        }
        if (paper.handler != null) {
            paper.handler.removeCallbacksAndMessages(null);
            paper.handler = null;
        }
        if (paper.currentItem != null) {
            View prevView = paper.getChildViewAt(paper.textListView, paper.currentItem.index);
            if (prevView != null) {
                prevView.setBackgroundResource(R.drawable.shape_textview);
                prevView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            paper.currentItem.playing = false;
        }
        paper.currentItem = newItem;
        // Update background and play icon
        View itemView = paper.getChildViewAt(paper.textListView, paper.currentItem.index);
        if (itemView != null) {
            itemView.setBackgroundResource(R.drawable.shape_textview_p);
            itemView.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
        }
        paper.currentItem.playing = true;
        String fPath = paper.audioBaseDir + paper.currentItem.fileName;
        // Without a playable file, playback is skipped but the timer below still starts
        boolean prepared = true;
        // If the file matches the prepared one, nothing is reset and prepared stays true, so the
        // code only seeks within the file already loaded.
        if (!fPath.equals(paper.currentPath)) {
            if (isInsideFolder(paper.audioBaseDir, fPath) && new File(fPath).exists()) {
                paper.mediaPlayer.reset();
                try {
                    paper.currentPath = fPath;
                    paper.mediaPlayer.setDataSource(fPath); // Set the new data source
                    paper.mediaPlayer.prepare();
                } catch (IOException iOException) {
                    iOException.printStackTrace();
                    // Clearing the path makes the next call try to prepare this file again instead
                    // of treating it as loaded.
                    paper.currentPath = null;
                    prepared = false;
                }
            }
            else {
                prepared = false;
            }
        }
        if (prepared) {
            // Playback speed can only be set from API 23 on; the speed is written only when it
            // differs by more than 0.01, so an unchanged rate is left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float currentSpeed = paper.mediaPlayer.getPlaybackParams().getSpeed();
                if (Math.abs(currentSpeed - (paper.speed / 10F)) > 0.01) {
                    paper.mediaPlayer.setPlaybackParams(paper.mediaPlayer.getPlaybackParams().setSpeed(paper.speed / 10F));
                }
            }
            // Seek and start playback
            paper.mediaPlayer.seekTo((int) (paper.currentItem.startTime * 1000));
            paper.mediaPlayer.start();
        }
        // Count down the segment's playing time, scaled by the speed
        long duration;
        // With an explicit end, start 2.5 s and end 6.0 s give 3500 ms. With no end, the rest of
        // the file after the start is used, or 0 when nothing was prepared.
        duration = paper.currentItem.endTime > 0.001 ? (int) ((paper.currentItem.endTime - paper.currentItem.startTime) * 1000) :
                (prepared ? paper.mediaPlayer.getDuration() - (int) (paper.currentItem.startTime * 1000) : 0);
        // Dividing by speed in tenths scales the timer to the playback rate: 3500 ms at speed 15
        // gives 3500*10/15 = 2333 ms.
        paper.playTimer = new TaskCountDownTimer(paper, duration * 10L / paper.speed, 10);
        paper.playTimer.start();

        // Ensure item is visible in list
        if (paper.currentItem.index < paper.textListView.getFirstVisiblePosition() || paper.currentItem.index > paper.textListView.getLastVisiblePosition()) {
            paper.textListView.requestFocusFromTouch();
            paper.textListView.setSelection(paper.currentItem.index);
        }

        paper.actionButton.setText("暂停");
    }

    public static void pausePlayback(DtTextPaper paper) {
        // A second pause, a finishing activity or a released player returns at once.
        if (paper.activity.isFinishing() || paper.paused || paper.mediaPlayer == null)
            return;

        // Clear the timer and any pending handler callbacks
        if (paper.playTimer != null) {
            paper.playTimer.cancel();
            paper.playTimer = null;
        }
        if (paper.handler != null) {
            paper.handler.removeCallbacksAndMessages(null);
            paper.handler = null;
        }
        // Hide the play icon of the current item
        if(paper.currentItem != null) {
            paper.currentItem.playing = false;
            View itemView = paper.getChildViewAt(paper.textListView, paper.currentItem.index);
            if (itemView != null)
                itemView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
        }
        // Pause the media player
        if (paper.mediaPlayer.isPlaying())
            paper.mediaPlayer.pause();
        paper.actionButton.setText("播放");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageKey is set before inflating, so it is in place before the base class's onViewCreated
        // runs.
        pageKey = "DTTextPaper";
        return inflater.inflate(R.layout.fragment_dttextpaper, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismiss popup window if showing
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Stop timers and release MediaPlayer resources
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public DtTextPaper() {
        unitInfo = MainApp.adManager.currentUnit;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated is skipped too, so without a current unit the view stays inert and
        // mediaPlayer stays null.
        if (unitInfo == null) return;
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles("听写助手", "课文纸质听写");

        SharedPreferences.Editor editor = activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
        // The key carries the activity's extraFlag, so each flag value keeps its own last-studied
        // message.
        editor.putString("ItemStudied" + activity.extraFlag, "您听写了 " + unitInfo.unitname + "的课文。");
        editor.apply();

        audioBaseDir = new StringBuilder().append(MainApp.filesDirPath).append("/book").append(MainApp.adManager.bookId).append("/mp3/").toString();

        // This snapshot of files on disk decides which downloads onRequestResult can skip.
        fetchedNames = CommonUtils.listFileNames(audioBaseDir);

        TextView titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        intervalText = (TextView) rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = (SeekBar) rootView.findViewById(R.id.sbInterval);
        repeatText = (TextView) rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = (SeekBar) rootView.findViewById(R.id.sbRepeat);
        orderSwitch = (Switch) rootView.findViewById(R.id.swOrder);
        loopSwitch = (Switch) rootView.findViewById(R.id.swLoop);
        speedSeekBar = (SeekBar) rootView.findViewById(R.id.sbSpeed);
        speedText = (TextView) rootView.findViewById(R.id.tvSpeed);
        textListView = (ListView) rootView.findViewById(R.id.lvTextlist);
        actionButton = (Button) rootView.findViewById(R.id.btAction);

        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Defaults when nothing is saved: interval 0 s, 3 repeats, no shuffle, no loop, speed 10.
        interval = sp.getInt("DTTextInterval", 0);
        repeatCount = sp.getInt("DTTextRepeat", 3);
        shuffle = sp.getBoolean("DTTextDisturb", false);
        loop = sp.getBoolean("DTTextLoop", false);
        speed = sp.getInt("DTTextSpeed", 10);

        intervalSeekBar.setMax(8);
        intervalSeekBar.setProgress(interval);
        intervalText.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));
        repeatSeekBar.setMax(4);
        // The repeat bar has max 4 and shows count minus one, so counts 1..5 map to progress 0..4.
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));
        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);
        // The speed bar holds speed minus 3, so progress 7 stands for speed 10.
        speedSeekBar.setProgress(speed - 3);

        // The label shows the rate and a word for its band: speed 12 gives "语速：1.2" followed by "
        // 稍快", and only exactly 10 gets " 正常".
        String text = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
        if (speed < 6)
            text += " 很慢";
        else if (speed < 8)
            text += " 较慢";
        else if (speed < 10)
            text += " 稍慢";
        else if (speed == 10)
            text += " 正常";
        else if (speed < 13)
            text += " 稍快";
        else if (speed < 16)
            text += " 较快";
        else
            text += " 很快";

        speedText.setText(text);

        ArrayList<PriceInfo> tempList = unitInfo.m_dttextlist;
        // With cached rows the list is built at once. Otherwise a focusable loading popup covers
        // the window until onRequestResult closes it.
        if (tempList != null && tempList.size() > 0) {
            buildPlaylist();
        }
        else {
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View popwindow = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingProgress = popwindow.findViewById(R.id.pbLoading);
            loadingProgress.setProgress(0);
            popupWindow.setContentView(popwindow);
            popupWindow.showAtLocation(this.requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

            HttpPostTask task = new HttpPostTask(activity);
            // The request number 114 is the one onRequestResult checks before it handles a result.
            task.fetchDictationText(String.valueOf(114));
        }

        playIndex = 0;
        Locale.getDefault();
        titleText.setText("听写 " + unitInfo.unitname);
        actionButton.setText("播放");
        speedSeekBar.setProgress(speed - 3);

        text = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
        if (speed < 6)
            text += " 很慢";
        else if (speed < 8)
            text += " 较慢";
        else if (speed < 10)
            text += " 稍慢";
        else if (speed == 10)
            text += " 正常";
        else if (speed < 13)
            text += " 稍快";
        else if (speed < 16)
            text += " 较快";
        else
            text += " 很快";

        speedText.setText(text);

        // The player is created only here, after the list may already be shown; until then playAt
        // returns early on a null player.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(11, this));
        mediaPlayer.setOnErrorListener(new MediaErrorListener(4, this));

        actionButton.setOnClickListener(new TextPaperPlayListener(this));

        intervalSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 1));

        loopSwitch.setOnCheckedChangeListener(new TextPaperSwitchListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new TextPaperSwitchListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 2));
    }

    public final void buildPlaylist() {
        // An empty list only shows a toast, and any adapter already set stays as it was.
        if (unitInfo.m_dttextlist.size() > 0) {
            // Any old current item is dropped because the indexes below are reassigned and would
            // no longer match its row.
            if (currentItem != null) {
                currentItem.playing = false;
                currentItem = null;
            }
            // Copying keeps shuffling from reordering the unit's own list, but the PriceInfo
            // objects are shared, so index and playing are written on the unit's items.
            ArrayList<PriceInfo> playlist = new ArrayList<PriceInfo>(unitInfo.m_dttextlist);
            if (shuffle)
                Collections.shuffle(playlist);

            for (int w = 0; w < playlist.size(); ++w) {
                // index is the row position in this playlist; playAt and getChildViewAt use it to
                // find the row view.
                playlist.get(w).index = w;
                playlist.get(w).playing = false;
            }
            // 初始化adapter
            textAdapter = new UnitListAdapter(this, getActivity(), playlist);
            textListView.setAdapter(textAdapter);
            textListView.setOnItemClickListener(new ItemClickRouter(11, this));
        }
        else {
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onRequestResult(int reqNum, String unitFolder, JSONArray items, String fileFolder) {
        if (reqNum == 114) {
            // Both counters are reset so the progress check below counts only this result's
            // downloads.
            pendingDownloads = 0; // 重置计数器
            loadedCount = 0;
            loadingProgress.setProgress(0);

            if (items != null) {
                ArrayList<PriceInfo> playlist = new ArrayList<PriceInfo>();
                // The unit's list is replaced even if it already held rows, so a cached list is
                // discarded.
                unitInfo.m_dttextlist = playlist;

                for (int i = 0; i < items.length(); ++i) {
                    JSONArray item = items.optJSONArray(i);
                    item.optInt(0, 0);
                    final String word = item.optString(1, "");
                    final String phonetic = item.optString(2, "");
                    final String mp3 = item.optString(3, "");
                    final String url = item.optString(4, "");
                    // Missing start or end times default to "0"; an end of 0 makes playAt play to
                    // the end of the file. A non-numeric value makes Double.parseDouble throw
                    // NumberFormatException.
                    final String start = item.optString(5, "0");
                    final String end = item.optString(6, "0");

                    PriceInfo priceInfo = new PriceInfo();
                    priceInfo.text = word;
                    priceInfo.translation = phonetic;
                    priceInfo.fileName = mp3;
                    priceInfo.startTime = Double.parseDouble(start);
                    priceInfo.endTime = Double.parseDouble(end);
                    unitInfo.m_dttextlist.add(priceInfo);

                    // 只处理有 url 的项目
                    if (url.length() > 2 && !fetchedNames.contains(mp3)) {
                        // 实例化 DownloadTask 并执行下载
                        String fPath = audioBaseDir + mp3;
                        // A file name that resolves outside the audio folder is skipped. Its row
                        // stays in the list, but playAt will find no file for it.
                        if (!isInsideFolder(audioBaseDir, fPath))
                            continue;
                        DownloadTask downloadTask = new DownloadTask(0, new HomeImageCallback(2, this));
                        pendingDownloads++; // 有活干了，计数加一
                        downloadTask.executeOnExecutor(HttpPostTask.cachedExecutor, url, fPath);
                        // Recording the name at once stops a second row that uses the same mp3
                        // from starting a duplicate download in this loop.
                        fetchedNames.add(mp3);
                    }
                }
                // The list is rebuilt from the new rows before any download completes, so rows
                // whose files are still arriving get a timer but no sound when played.
                buildPlaylist();
            }

            // The bar's maximum is the number of downloads started in this result, 0 when there
            // were none.
            loadingProgress.setMax(pendingDownloads); // 设置最大值

            // 检查是否所有下载都已完成，包括在循环内可能发生的情况
            if (loadedCount >= pendingDownloads) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }
}
