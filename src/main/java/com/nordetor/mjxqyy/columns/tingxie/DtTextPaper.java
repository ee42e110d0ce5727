/*
 * Plays a unit's dictation texts as audio segments from a list, one after another, with adjustable
 * pause, repeat count, shuffle, looping and speed. The text list comes from the unit's cached data
 * or from request 114, handled in onResponse, which also queues downloads of missing mp3 files.
 * playItem loads the file, seeks to the item's start and starts a PaperCountdownTimer sized to the
 * segment. When that timer finishes, it repeats the item, moves to the next index, or stops,
 * posting the next playItem through mHandler after intervaltime seconds. curItem, countDownTimer
 * and mHandler are shared by these paths, and pausePlayback and playItem cancel the pending timer
 * and handler first, so only one chain runs.
 */
package com.nordetor.mjxqyy.columns.tingxie;

import lib.core.util.text.PathBuilder;
import lib.mobile.common.feature.download.DownloadCallback;
import lib.mobile.common.feature.media.BitmapHelper;
import lib.mobile.common.base.AudioDownloadTask;
import lib.mobile.common.base.BaseFragment;
import lib.mobile.common.base.RequestSender;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.nordetor.mjxqyy.userdata.DTTextData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

//课文纸质听写
public class DtTextPaper extends BaseFragment {
    /**
     * Rebuilt by refreshList; the order of its dataList, shuffled or not, defines the index values
     * that playback, row lookup and the list click rely on.
     */
    public PaperAdapter adapter;

    public TextView tvIntervalText;
    public SeekBar sbInterval;
    public TextView tvRepeatText;
    public SeekBar sbRepeat;
    public Switch swOrder;
    public Switch swLoop;
    public SeekBar sbSpeed;
    public TextView tvSpeedText;

    public Button btAction;
    public ListView lvItemlist;
    public ProgressBar pbLoading;

    //播放条目需要的
    public MediaPlayer mp;
    /**
     * File names already found in the audio directory or already queued for download; onResponse
     * checks it so one mp3 name is never downloaded twice.
     */
    public List<String> mp3futures;
    /**
     * Full path of the file currently loaded into mp; playItem skips reset and prepare when the
     * next item points at this same path.
     */
    public String audiopath;
    /**
     * Book audio directory; each item's mp3 name is appended to it to form the file path.
     */
    public String audiopath0;
    /**
     * Pause in seconds before each replay or next item, read from a seek bar of range 0 to 8.
     */
    public int intervaltime;
    /**
     * Number of plays per item before moving on, 1 to 5, stored as seek bar progress plus one.
     */
    public int above0;
    /**
     * When true, refreshList shuffles its copy of the list.
     */
    public boolean order;
    /**
     * When true, playback goes back to index 0 after the last item instead of stopping.
     */
    public boolean islooptop;
    /**
     * Speed in tenths, equal to the speed bar progress plus 3, so 10 plays at normal rate and 15
     * at 1.5 times.
     */
    public int speed0;
    /**
     * Replays of curItem already finished; reset to 0 whenever playback is started by the button
     * or a row tap.
     */
    public int playedTimes;
    /**
     * Timer for the segment now playing; null when none is pending, which onFinish checks before
     * acting.
     */
    public PaperCountdownTimer countDownTimer;
    /**
     * Holds the delayed Runnable that starts the next play; its callbacks are removed wherever
     * playback is paused, restarted or torn down.
     */
    public Handler mHandler;
    /**
     * Item being played or paused on; its index is its position in adapter.dataList, and null
     * means playback has stopped.
     */
    public DTTextData curItem;

    /**
     * Downloads queued by the last response; used as the loading bar maximum.
     */
    public int wxl = 0;
    /**
     * Reset with wxl on each response; the loading popup is closed in onResponse only once it has
     * reached wxl.
     */
    public int ckl = 0;

    /**
     * Captured when the fragment is created; the fetched list is stored on it, so a later view of
     * the same unit reuses it without another request.
     */
    public final BookInfo.UnitInfo unitinfo = MainApp.bookData.m_CurrentUnit;

    /**
     * Only code 114 is handled. Each JSON row is an array of id, showen, txtcn, mp3 file name, mp3
     * URL, start seconds and end seconds, and the unit's list is replaced by the parsed rows.
     */
    @Override
    public void onResponse(int code, String intention, JSONArray json, String result, byte[] binres) {
        //获取课文
        if (code == 114) {
            // Counters and progress restart so the bar reflects only the downloads queued by this
            // response.
            wxl = 0;
            ckl = 0;
            pbLoading.setProgress(0);
            if (json != null) {
                unitinfo.m_dttextlist = new ArrayList<DTTextData>();
                for (int i = 0; i < json.length(); i++) {
                    DTTextData mData = new DTTextData();
                    JSONArray a2 = json.optJSONArray(i);
                    // The opt calls with defaults keep a short row from throwing; missing times
                    // default to "0" and parse to 0.0.
                    int key = a2.optInt(0, 0);
                    String showen = a2.optString(1, "");
                    String txtcn = a2.optString(2, "");
                    String mp3path = a2.optString(3, "");
                    String mp3url = a2.optString(4, "");
                    String dstime = a2.optString(5, "0");
                    String detime = a2.optString(6, "0");
                    mData._id = key;
                    mData.showen = showen;
                    mData.txtcn = txtcn;
                    mData.mp3 = mp3path;
                    mData.mp3url = mp3url;
                    // Times arrive as strings in seconds and are parsed to doubles; playItem
                    // multiplies them by 1000 for milliseconds.
                    mData.timestart = Double.parseDouble(dstime);
                    mData.timeend = Double.parseDouble(detime);

                    unitinfo.m_dttextlist.add(mData);
                    // Rows whose URL has two characters or fewer are not downloaded, and names
                    // already in mp3futures are skipped, whether the file is on disk or queued
                    // earlier in this loop.
                    if (mData.mp3url.length() > 2 && !mp3futures.contains(mData.mp3)) {
                        String filePath = PathBuilder.concat(new StringBuilder(), audiopath0, mData.mp3);
                        // A file name that resolves outside the audio directory, for example
                        // through ".." segments, is neither downloaded nor counted.
                        if (isInsideDir(audiopath0, filePath)) {
                            wxl++;
                            new AudioDownloadTask(new DownloadCallback(this))
                                    .executeOnExecutor(RequestSender.executor, mData.mp3url, filePath);
                            // Recorded as soon as it is queued, so a later row sharing the same
                            // mp3 does not queue it again.
                            mp3futures.add(mData.mp3);
                        }
                    }
                }
                // The list is shown before downloads finish; an item whose file is not on disk yet
                // does not start the player when chosen.
                refreshList();
            }
            // The maximum is set after the loop because the number of queued downloads is only
            // known then; three queued files give a maximum of 3.
            pbLoading.setMax(wxl);
            // With nothing queued both counters are 0, so the popup closes at once; otherwise it
            // stays open here.
            if (ckl >= wxl) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later in onViewCreated through rootView.
        pageTitle = "DTTextPaper";
        return inflater.inflate(R.layout.fragment_dttextpaper, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without a current unit, the method returns before super.onViewCreated, so no views,
        // listeners or player are set up.
        if (unitinfo == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        activity.recordEvent("", "课文纸质听写");
        // Records the unit name under a key built from "ItemStudied" plus the unit id.
        SharedPreferences.Editor editor = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
        editor.putString(PathBuilder.newBuilder("ItemStudied").append(activity.unitId).toString(),
                PathBuilder.newBuilder("").append(unitinfo.unitname).append("").toString());
        editor.apply();

        // Audio directory for the current book; its existing files seed mp3futures so they are not
        // downloaded again.
        audiopath0 = PathBuilder.buildBookPath(new StringBuilder().append(MainApp.dataDir).append("/book"),
                MainApp.bookData.m_BookID, "");
        mp3futures = BitmapHelper.listFiles(audiopath0);

        TextView tv1 = (TextView) rootView.findViewById(R.id.tvTitle);
        tvIntervalText = rootView.findViewById(R.id.tvInterval);
        sbInterval = rootView.findViewById(R.id.sbInterval);
        tvRepeatText = rootView.findViewById(R.id.tvRepeat);
        sbRepeat = rootView.findViewById(R.id.sbRepeat);
        swOrder = rootView.findViewById(R.id.swOrder);
        swLoop = rootView.findViewById(R.id.swLoop);
        sbSpeed = rootView.findViewById(R.id.sbSpeed);
        tvSpeedText = rootView.findViewById(R.id.tvSpeed);
        lvItemlist = (ListView) rootView.findViewById(R.id.lvTextlist);
        btAction = rootView.findViewById(R.id.btAction);

        // Saved settings with defaults: interval 0, repeat 3, order off, loop off, speed 10.
        SharedPreferences set = activity.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
        intervaltime = set.getInt("DTTextInterval", 0);
        above0 = set.getInt("DTTextRepeat", 3);
        order = set.getBoolean("DTTextDisturb", false);
        islooptop = set.getBoolean("DTTextLoop", false);
        speed0 = set.getInt("DTTextSpeed", 10);

        // Interval progress equals seconds directly, so 8 means an eight-second pause.
        sbInterval.setMax(8);
        sbInterval.setProgress(intervaltime);
        tvIntervalText.setText(String.format(Locale.getDefault(), "", intervaltime));
        // Repeat progress stores above0 minus one; the default 3 shows as progress 2.
        sbRepeat.setMax(4);
        sbRepeat.setProgress(above0 - 1);
        tvRepeatText.setText(String.format(Locale.getDefault(), "", above0));
        swOrder.setChecked(order);
        swLoop.setChecked(islooptop);
        // Speed progress is speed0 minus 3, so the default 10 shows as 7 and progress 0 means 0.3.
        sbSpeed.setProgress(speed0 - 3);
        String speed = String.format(Locale.CHINESE, "", speed0 / 10.0);
        // The label suffix is chosen by band: below 6, 6 to 7, 8 to 9, exactly 10, 11 to 12, 13 to
        // 15, and 16 or more.
        String speedText = (speed0 < 6 ? PathBuilder.newBuilder(speed).append("") :
                speed0 < 8 ? PathBuilder.newBuilder(speed).append("") :
                        speed0 < 10 ? PathBuilder.newBuilder(speed).append("") :
                                speed0 == 10 ? PathBuilder.newBuilder(speed).append("") :
                                        speed0 < 13 ? PathBuilder.newBuilder(speed).append("") :
                                                speed0 < 16 ? PathBuilder.newBuilder(speed).append("") : PathBuilder.newBuilder(speed).append("")).toString();
        tvSpeedText.setText(speedText);

        // A cached list is shown directly; otherwise a loading popup with pbLoading is shown and
        // request 114 is sent, whose reply arrives in onResponse.
        if (unitinfo.m_dttextlist != null && unitinfo.m_dttextlist.size() > 0) {
            refreshList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View view1 = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            pbLoading = view1.findViewById(R.id.pbLoading);
            pbLoading.setProgress(0);
            loadingPopup.setContentView(view1);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            new RequestSender(activity).send(String.valueOf(114));
        }

        playedTimes = 0;
        tv1.setText(String.format(Locale.getDefault(), "", unitinfo.unitname));

        btAction.setText("");

        sbSpeed.setProgress(speed0 - 3);
        speed = String.format(Locale.CHINESE, "", speed0 / 10.0);
        // Same seven speed bands as above, built through PathBuilder.speedLabel.
        speedText = (speed0 < 6 ? PathBuilder.speedLabel(speed, "") :
                speed0 < 8 ? PathBuilder.speedLabel(speed, "") :
                        speed0 < 10 ? PathBuilder.speedLabel(speed, "") :
                                speed0 == 10 ? PathBuilder.speedLabel(speed, "") :
                                        speed0 < 13 ? PathBuilder.speedLabel(speed, "") :
                                                speed0 < 16 ? PathBuilder.speedLabel(speed, "") : PathBuilder.speedLabel(speed, "")).toString();
        tvSpeedText.setText(speedText);
        // A single player serves every item for the life of the view and is released in
        // onDestroyView.
        mp = new MediaPlayer();
        // Completion only clears the playing flag. Moving on is driven by countDownTimer, and
        // curItem is kept so the button resumes at that index.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (isDestroyed) {
                    return;
                }
                if (curItem != null) {
                    curItem.isplaying = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // An error clears curItem, so the next button start begins at index 0; returning false
        // lets MediaPlayer also call the completion listener.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if (curItem != null) {
                    curItem.isplaying = false;
                    curItem = null;
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        btAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's current label picks between starting and pausing. A start resets
                // playedTimes and plays curItem's index, or index 0 when nothing is current.
                String act = btAction.getText().toString();
                if (act.equals("")) {
                    playedTimes = 0;
                    playItem(DtTextPaper.this, curItem != null ? curItem.index : 0);
                } else {
                    pausePlayback(DtTextPaper.this);
                }
            }
        });
        sbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Acts only on a real change, then updates the label and saves the value; the new
                // pause applies to the next delay posted by onFinish.
                if (intervaltime != i) {
                    activity.recordChange();
                    String vaule20s = String.format(Locale.CHINESE, "", i);
                    tvIntervalText.setText(vaule20s);
                    intervaltime = i;

                    SharedPreferences.Editor editor1 = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
                    editor1.putInt("DTTextInterval", intervaltime);
                    editor1.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbRepeat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 4 becomes 1 to 5 plays; for example, progress 4 gives 5.
                int times = i + 1;
                if (times != above0) {
                    activity.recordChange();
                    String value = String.format(Locale.CHINESE, "", times);
                    tvRepeatText.setText(value);
                    above0 = times;

                    SharedPreferences.Editor editor1 = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
                    editor1.putInt("DTTextRepeat", above0);
                    editor1.apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        swLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new value is read by onFinish when the last item ends.
                if (islooptop != b) {
                    activity.recordChange();
                    islooptop = b;

                    SharedPreferences.Editor editor1 = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
                    editor1.putBoolean("DTTextLoop", islooptop);
                    editor1.apply();
                }
            }
        });
        swOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Playback is paused before the list is rebuilt, because refreshList renumbers the
                // items and clears curItem, so a pending timer or delayed play would otherwise
                // refer to old positions.
                if (order != b) {
                    activity.recordChange();
                    pausePlayback(DtTextPaper.this);
                    order = b;

                    SharedPreferences.Editor editor1 = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
                    editor1.putBoolean("DTTextDisturb", order);
                    editor1.apply();

                    refreshList();
                }
            }
        });
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The saved speed takes effect at the next playItem, which compares it with the
                // player's speed and sets it if they differ.
                speed0 = i + 3;
                String speedt = String.format(Locale.CHINESE, "", speed0 / 10.0);
                speedt = (speed0 < 6 ? PathBuilder.newBuilder(speedt).append("") :
                        speed0 < 8 ? PathBuilder.newBuilder(speedt).append("") :
                                speed0 < 10 ? PathBuilder.newBuilder(speedt).append("") :
                                        speed0 == 10 ? PathBuilder.newBuilder(speedt).append("") :
                                                speed0 < 13 ? PathBuilder.newBuilder(speedt).append("") :
                                                        speed0 < 16 ? PathBuilder.newBuilder(speedt).append("") : PathBuilder.newBuilder(speedt).append("")).toString();
                tvSpeedText.setText(speedt);

                SharedPreferences.Editor editor2 = PathBuilder.getPrefsEditor(activity, "", Context.MODE_PRIVATE);
                editor2.putInt("DTTextSpeed", speed0);
                editor2.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Maps an adapter position to its on-screen row, or returns null when it is scrolled out of
     * view. With rows 5 to 9 visible, position 7 gives child 2.
     */
    public View getChildViewAt(ListView listView, int position) {
        if (listView == null) {
            return null;
        }
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            return listView.getChildAt(position - start);
        }
        return null;
    }

    /**
     * Static helper taking the fragment. It cancels the timer and delayed play, hides the row icon
     * and pauses the player, but keeps curItem. A later start therefore calls playItem, which
     * seeks back to the segment's start rather than resuming mid-segment.
     */
    public static void pausePlayback(DtTextPaper paper) {
        if (paper.activity.isFinishing() || paper.isDestroyed) {
            return;
        }
        if (paper.mp == null) {
            return;
        }
        if (paper.countDownTimer != null) {
            paper.countDownTimer.cancel();
            paper.countDownTimer = null;
        }
        if (paper.mHandler != null) {
            paper.mHandler.removeCallbacksAndMessages(null);
        }
        if (paper.curItem != null) {
            paper.curItem.isplaying = false;

            View child = paper.getChildViewAt(paper.lvItemlist, paper.curItem.index);
            if (child != null) {
                View ico = child.findViewById(R.id.ivclickplay);
                ico.setVisibility(View.GONE);
            }
        }
        if (paper.mp.isPlaying()) {
            paper.mp.pause();
        }
        paper.btAction.setText("");
    }

    // 定义一个倒计时内部类
    public class PaperCountdownTimer extends CountDownTimer {

        public PaperCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (isDestroyed) {
                return;
            }
            // A timer already dropped by playItem or pausePlayback leaves this null, so its finish
            // is ignored.
            if (countDownTimer == null) {
                return;
            }
            countDownTimer = null;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (!activity.isFinishing() && !isDestroyed) {
                //播放复读或下一个
                if (mp == null) {
                    return;
                }
                if (mp.isPlaying()) {
                    mp.pause();
                }

                if (curItem == null) {
                    return;
                }

                // A value of -1 means no further play, and the else branch below stops playback.
                int tag = -1;
                // With above0 at 3, the first finish gives 1, which is less than 3, so the item
                // replays and playedTimes becomes 1. The next gives 2 and it replays again; the
                // third gives 3, so it advances. The item plays three times in all.
                int above1 = playedTimes + 1;
                if (above1 >= above0) {
                    //播放下一个
                    playedTimes = 0;
                    curItem.isplaying = false;

                    View child = getChildViewAt(lvItemlist, curItem.index);
                    if (child != null) {
                        View ico = child.findViewById(R.id.ivclickplay);
                        ico.setVisibility(View.GONE);
                    }

                    // On the last position, looping sends playback to index 0; without it, tag
                    // stays -1 and playback stops.
                    if (curItem.index >= (adapter.dataList.size() - 1)) {
                        if (islooptop) {
                            tag = 0;
                        }
                    } else {
                        tag = curItem.index + 1;
                    }
                } else {
                    //复读当前
                    playedTimes = above1;
                    tag = curItem.index;
                }
                if (tag >= 0) {
                    // The same delay applies before a replay and before the next item; an interval
                    // of 2 waits 2000 ms.
                    mHandler = new Handler();
                    int ta = tag;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playItem(DtTextPaper.this, ta);
                        }
                    }, (int) (intervaltime * 1000));
                } else {
                    // Stop branch: resets the visible row's background and icon, clears curItem
                    // and resets the button label.
                    View child = getChildViewAt(lvItemlist, curItem.index);
                    if (child != null) {
                        PathBuilder.updateItemView(child, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
                    }

                    curItem.isplaying = false;
                    curItem = null;
                    btAction.setText("");
                }
            }
        }
    }

    /**
     * Static entry point for every play. It validates the position, cancels any pending timer and
     * delayed play, moves the highlight from the old row to the new one, and loads the file only
     * if it differs from the loaded one. It then sets speed, seeks to the segment start, plays,
     * and starts the timer that drives the next step.
     */
    public static void playItem(DtTextPaper paper, final int tag) {
        if (tag < 0) {
            return;
        }
        // Out-of-range positions return without touching any state, so a stale position after a
        // list rebuild is harmless.
        if (paper.adapter == null || paper.adapter.dataList == null || tag > (paper.adapter.dataList.size() - 1)) {
            return;
        }
        DTTextData item = paper.adapter.dataList.get(tag);
        if (item == null || paper.mp == null) {
            return;
        }

        //倒计时
        if (paper.countDownTimer != null) {
            paper.countDownTimer.cancel();
            paper.countDownTimer = null;
        }
        if (paper.mHandler != null) {
            paper.mHandler.removeCallbacksAndMessages(null);
        }

        //刷新UI
        if (paper.curItem != null) {
            View child = paper.getChildViewAt(paper.lvItemlist, paper.curItem.index);
            if (child != null) {
                PathBuilder.updateItemView(child, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
            }

            paper.curItem.isplaying = false;
        }
        paper.curItem = item;
        View child = paper.getChildViewAt(paper.lvItemlist, paper.curItem.index);
        if (child != null) {
            PathBuilder.updateItemView(child, R.drawable.shape_textview_p, R.id.ivclickplay, View.VISIBLE);
        }

        paper.curItem.isplaying = true;
        //播放
        String filepath = paper.audiopath0 + item.mp3;
        boolean needprepare = true;
        // Many items can share one mp3 at different offsets; for the same file, only the seek
        // below is needed.
        if (!filepath.equals(paper.audiopath)) {
            //如果音频文件已经存在
            if (isInsideDir(paper.audiopath0, filepath) && PathBuilder.fileExists(filepath)) {
                //重置媒体播放器
                paper.mp.reset();
                // 设置音频源
                try {
                    paper.audiopath = filepath;
                    paper.mp.setDataSource(filepath);
                    paper.mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    needprepare = false;
                }
            } else {
                needprepare = false;
            }
        }
        if (needprepare) {
            // PlaybackParams exist only from API 23, so speed is set only there; the 0.01
            // tolerance avoids setting a speed already in use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Math.abs(paper.mp.getPlaybackParams().getSpeed() - paper.speed0 / 10.0f) > 0.01) {
                    paper.mp.setPlaybackParams(paper.mp.getPlaybackParams().setSpeed(paper.speed0 / 10.0f));
                }
            }
            // Seconds to milliseconds; a start of 12.5 seeks to 12500.
            paper.mp.seekTo((int) (1000 * item.timestart));
            paper.mp.start();
        }

        long duration;
        // An end above 0.001 marks a set segment: 12.5 to 15.0 gives 2500 ms. Otherwise the
        // segment runs to the end of the file.
        if (item.timeend > 0.001) {
            duration = (int) (1000 * (item.timeend - item.timestart));
        } else {
            duration = paper.mp.getDuration() - (int) (1000 * item.timestart);
        }
        // Converts media time to wall time at the chosen speed: 2500 ms at speed0 15 becomes 1666
        // ms, and at 5 it becomes 5000 ms.
        duration = duration * 10 / paper.speed0;
        // 创建并启动倒计时器
        paper.countDownTimer = paper.new PaperCountdownTimer(duration, 17);
        paper.countDownTimer.start();

        //判断当前滚动条是否在可见区域中
        if (paper.curItem.index >= paper.lvItemlist.getFirstVisiblePosition() &&
                paper.curItem.index <= paper.lvItemlist.getLastVisiblePosition()) {
            //在当前屏幕中，则不滚动
        } else {
            //不在当前屏幕中，则滚动至当前下标
            paper.lvItemlist.requestFocusFromTouch();
            paper.lvItemlist.setSelection(paper.curItem.index);
        }

        paper.btAction.setText("");
    }

    /**
     * Canonical paths resolve ".." and links before comparing. A trailing separator is appended so
     * that "/x/book" does not accept "/x/bookOther/a.mp3". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Works on a copy so shuffling never reorders the unit's stored list. Numbering index from the
     * copy's positions keeps index equal to adapter position, which playItem, onFinish and
     * getChildViewAt depend on. The copy holds the same item objects, so the stored items get the
     * new numbers too.
     */
    public final void refreshList() {
        if (unitinfo.m_dttextlist.size() > 0) {
            if (curItem != null) {
                curItem.isplaying = false;
                curItem = null;
            }
            // 下面进行复制和打乱顺序
            ArrayList<DTTextData> tempList = new ArrayList<>(unitinfo.m_dttextlist);
            if (order) {
                Collections.shuffle(tempList);
            }
            for (int i = 0; i < tempList.size(); i++) {
                tempList.get(i).index = i;
                tempList.get(i).isplaying = false;
            }
            // A new adapter and click listener replace the old ones on every rebuild.
            adapter = new PaperAdapter(getActivity(), tempList);

            lvItemlist.setAdapter(adapter);
            lvItemlist.setOnItemClickListener(new PaperItemClickListener());
        } else {
            // An empty list leaves the old adapter in place and only shows a message.
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown order: popup, timer, delayed play, then player. Setting mp to null makes later
        // pausePlayback or playItem calls return early.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        //停止计时器
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    /**
     * Binds each DTTextData to a recycled row through a view holder; rows read curItem for
     * highlighting and isplaying for the icon.
     */
    public class PaperAdapter extends BaseAdapter {

        public ArrayList<DTTextData> dataList;
        public LayoutInflater inflater;

        public PaperAdapter(Context context, ArrayList<DTTextData> list) {
            dataList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            PaperViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_dttext, viewgroup, false);
                holder = new PaperViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.ivclickplay);
                holder.tvversion = (TextView) view.findViewById(R.id.tvShowen);
                holder.tvtype = (TextView) view.findViewById(R.id.tvPhonetic);
                holder.tvcollect = (TextView) view.findViewById(R.id.tvTxtcn);
                view.setTag(holder);
            } else {
                holder = (PaperViewHolder) view.getTag();
            }
            DTTextData item = dataList.get(position);
            // A row is highlighted only when an item is current and this item's index matches it.
            view.setBackgroundResource(curItem == null ? R.drawable.shape_textview : item.index == curItem.index ? R.drawable.shape_textview_p : R.drawable.shape_textview);

            holder.tvversion.setText(item.showen);
            // This text view is always hidden in this list.
            holder.tvtype.setVisibility(View.GONE);
            holder.tvcollect.setText(item.txtcn);
            if (item.isplaying) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            return view;
        }

        public class PaperViewHolder {
            public ImageView icon;
            public TextView tvversion;
            public TextView tvtype;
            public TextView tvcollect;
        }
    }

    /**
     * A tap plays the tapped row from its first repetition; the list position equals the item's
     * index because refreshList numbered them that way.
     */
    public class PaperItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            playedTimes = 0;
            playItem(DtTextPaper.this, position);
        }
    }
}
