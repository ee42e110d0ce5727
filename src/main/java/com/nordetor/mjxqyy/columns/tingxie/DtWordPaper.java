/*
 * Builds a dictation screen that plays a unit's word recordings one after another, with user-set
 * interval, repeat count, order, looping and speed. onViewCreated reads saved settings into the
 * fields and wires the widgets. It then either shows the cached word list or requests it from the
 * server. onDataLoaded fills the unit's list and queues audio downloads behind a progress popup.
 * playWord starts one recording and a PlaybackTimer whose onFinish decides whether to repeat the
 * word, move to the next row, wrap around or stop, posting the next playWord through handler.
 * currentWord, playCount, playbackTimer and handler are the shared playback state, which
 * pausePlayback and onDestroyView tear down.
 */
package com.nordetor.mjxqyy.columns.tingxie;

import shared.support.common.util.PathBuilder;
import shared.app.core.tools.media.BitmapHelper;
import shared.app.core.base.BaseFragment;
import shared.app.core.base.AudioDownloadTask;
import shared.app.core.base.RequestSender;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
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
import com.nordetor.mjxqyy.userdata.DTWordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * A fragment that owns one MediaPlayer, and whose list rows are DTWordData objects whose index
 * field equals their adapter position.
 */
public class DtWordPaper extends BaseFragment {
    /**
     * Taken from the global book state once, at construction, so later unit changes do not affect
     * an existing fragment.
     */
    public final BookInfo.UnitInfo unitInfo;
    public TextView intervalText;
    public SeekBar intervalSeekBar;
    public TextView repeatText;
    public SeekBar repeatSeekBar;
    public Switch orderSwitch;
    public Switch loopSwitch;
    public SeekBar speedSeekBar;
    public TextView speedText;
    /**
     * Gap in seconds between plays, 0 to 8 (the seek bar maximum); multiplied by 1000 when posting
     * the next play.
     */
    public int intervalSeconds;
    /**
     * Number of times each word is played before advancing, 1 to 5, stored as seek bar progress
     * minus one.
     */
    public int repeatCount;
    public boolean shuffleOrder;
    public boolean loopEnabled;
    public Button actionButton;
    public MediaPlayer mediaPlayer;
    public ListView wordListView;
    public WordAdapter wordAdapter;
    public PlaybackTimer playbackTimer;
    public DTWordData currentWord;
    /**
     * Zero-based count of plays of the current word so far; its parity picks which recording
     * playWord uses.
     */
    public int playCount;
    /**
     * Playback speed in tenths: progress plus 3, so progress 7 gives level 10, which is 1.0x. The
     * default level is 10.
     */
    public int speedLevel;
    /**
     * Recreated each time a next play is scheduled; clearing its callbacks cancels that pending
     * play.
     */
    public Handler handler;
    public DtWordPaper() {
        unitInfo = MainApp.bookState.m_CurrentUnit;

    }
    /**
     * Counts for the loading popup: totalDownloads rises as each download is queued, and
     * finishedDownloads rises as each one reports back.
     */
    public int totalDownloads;
    public int finishedDownloads;
    public ProgressBar downloadProgress;
    /**
     * Prefix that audio file names from the server are appended to, both for downloads and for
     * playback.
     */
    public String audioBasePath;
    /**
     * Names of audio files already on disk or already queued, used so each file is downloaded at
     * most once.
     */
    public List<String> downloadedAudio;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tag = "DTWordPaper";
        return inflater.inflate(R.layout.fragment_dtwordpaper, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without a current unit, nothing is wired, so the listeners, player and list below stay
        // unset.
        if(unitInfo == null){
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        host.setHeader("", "");
        // Records the unit name under a key built from the host's studyKey.
        SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
        editor.putString(PathBuilder.newBuilder("ItemStudied").append(host.studyKey).toString(), PathBuilder.newBuilder("").append(unitInfo.unitname).append("").toString());
        editor.apply();
        audioBasePath = PathBuilder.concat(new StringBuilder().append(MainApp.dataPath).append("/book"), MainApp.bookState.m_BookID, "");
        downloadedAudio = BitmapHelper.listFileNames(audioBasePath);
        TextView txtunitname = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = rootView.findViewById(R.id.sbInterval);
        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeekBar = rootView.findViewById(R.id.sbSpeed);
        speedText = rootView.findViewById(R.id.tvSpeed);
        wordListView = rootView.findViewById(R.id.lvWordlist);
        actionButton = rootView.findViewById(R.id.btAction);
        // Restores the last settings: interval 0, repeat 3, ordered, no loop and speed 10 when
        // nothing has been saved yet.
        SharedPreferences prefs = host.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
        intervalSeconds = prefs.getInt("DTWordInterval", 0);
        repeatCount = prefs.getInt("DTWordRepeat", 3);
        shuffleOrder = prefs.getBoolean("DTWordDisturb", false);
        loopEnabled = prefs.getBoolean("DTWordLoop", false);
        speedLevel = prefs.getInt("DTWordSpeed", 10);
        intervalSeekBar.setMax(8);
        intervalSeekBar.setProgress(intervalSeconds);
        intervalText.setText(String.format(Locale.getDefault(), "", intervalSeconds));
        // The repeat bar runs 0 to 4 and maps to counts 1 to 5, so a saved count of 3 sits at
        // progress 2.
        repeatSeekBar.setMax(4);
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(), "", repeatCount));
        orderSwitch.setChecked(shuffleOrder);
        loopSwitch.setChecked(loopEnabled);
        // The inverse of the speed listener's progress + 3 mapping; level 10 sits at progress 7.
        speedSeekBar.setProgress(speedLevel - 3);
        String speedValue = String.format(Locale.CHINESE, "", speedLevel / 10.0);
        String txtSpeed;
        // Picks the speed label by band: below 6, 6–7, 8–9, exactly 10, 11–12, 13–15, and 16 and
        // up.
        if (speedLevel < 6){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }else if (speedLevel < 8){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }else if(speedLevel < 10){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }else if(speedLevel == 10){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }else if(speedLevel < 13){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }else if(speedLevel < 16){
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();

        }else {
            txtSpeed = PathBuilder.newBuilder(speedValue).append("").toString();
        }
        speedText.setText(txtSpeed);
        // An empty or missing word list triggers a server request with a progress popup;
        // onDataLoaded receives the reply under the same request code, 33, and builds the list.
        if(unitInfo.m_dtwordlist == null || unitInfo.m_dtwordlist.size() <= 0) {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            downloadProgress = contentView.findViewById(R.id.pbLoading);
            downloadProgress.setProgress(0);
            loadingPopup.setContentView(contentView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            new RequestSender(host).send(String.valueOf(33), String.valueOf(MainApp.bookState.m_CurrentUnit._id));
        }
        else{
            refreshWordList();
        }
        // Playback starts from the first repeat; the speed bar and label are set again with the
        // same banding as above.
        playCount = 0;
        txtunitname.setText(String.format(Locale.getDefault(), "", unitInfo.unitname));
        actionButton.setText("");
        speedSeekBar.setProgress(speedLevel - 3);
        speedValue = String.format(Locale.CHINESE, "", speedLevel / 10.0);
        if (speedLevel < 6){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }else if (speedLevel < 8){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }else if(speedLevel < 10){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }else if(speedLevel == 10){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }else if(speedLevel < 13){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }else if(speedLevel < 16){
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();

        }else {
            txtSpeed = PathBuilder.joinToBuilder(speedValue, "").toString();
        }

        speedText.setText(txtSpeed);
        mediaPlayer = new MediaPlayer();
        // Only clears the playing flag and redraws the list; moving on to the next play is left to
        // PlaybackTimer.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (destroyed){
                    return;
                }

                if (currentWord != null) {
                    currentWord.isplaying = false;
                    wordAdapter.notifyDataSetChanged();

                }
            }
        });
        // Returning false lets MediaPlayer also call the completion listener; because currentWord
        // is now null, the timer's onFinish stops without scheduling another play.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int whatError, int extra) {
                if (currentWord != null) {
                    currentWord.isplaying = false;
                    currentWord = null;
                    wordAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting resets the repeat count and resumes at the current word's row, or at
                // row 0 when no word is selected.
                if (actionButton.getText().toString().equals("")) {
                    playCount = 0;
                    playWord(DtWordPaper.this, currentWord != null ? currentWord.index : 0);
                } else {
                    pausePlayback(DtWordPaper.this);
                }
            }
        });
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener runs on every progress change, and the equality check skips writing
                // the preference when the value is unchanged.
                if (intervalSeconds != progress) {
                    host.onSettingChanged();
                    String value = String.format(Locale.CHINESE, "", progress);
                    intervalText.setText(value);
                    intervalSeconds = progress;
                    SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
                    editor.putInt("DTWordInterval", intervalSeconds);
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
        repeatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted by one, so progress 0 means a single play per word.
                int val = progress + 1;
                if (val != repeatCount) {
                    host.onSettingChanged();
                    String str = String.format(Locale.CHINESE, "", val);
                    repeatText.setText(str);
                    repeatCount = val;
                    SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
                    editor.putInt("DTWordRepeat", repeatCount);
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
        // Looping is read only when the timer reaches the last row; it needs no other action here.
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean id) {
                if (loopEnabled != id) {
                    host.onSettingChanged();
                    loopEnabled = id;
                    SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
                    editor.putBoolean("DTWordLoop", loopEnabled);
                    editor.apply();
                }
            }
        });
        orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean id) {

                if (shuffleOrder != id) {
                    host.onSettingChanged();
                    // Playback is paused first because refreshWordList renumbers indices and drops
                    // currentWord, which would leave a running timer pointing at a stale word.
                    pausePlayback(DtWordPaper.this);
                    shuffleOrder = id;
                    SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
                    editor.putBoolean("DTWordDisturb", shuffleOrder);
                    editor.apply();
                    refreshWordList();
                }
            }
        });
        // The new speed is saved at once but is applied by playWord only at the next play.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedLevel = progress + 3;
                String str = String.format(Locale.CHINESE, "", speedLevel / 10.0);
                String strSpeed;
                if (speedLevel < 6){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }else if (speedLevel < 8){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }else if(speedLevel < 10){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }else if(speedLevel == 10){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }else if(speedLevel < 13){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }else if(speedLevel < 16){
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();

                }else {
                    strSpeed = PathBuilder.newBuilder(str).append("").toString();
                }
                speedText.setText(strSpeed);
                SharedPreferences.Editor editor = PathBuilder.editPreferences(host, "", Context.MODE_PRIVATE);
                editor.putInt("DTWordSpeed", speedLevel);
                editor.apply();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
    /**
     * Stops the play sequence: cancelling the timer and the pending handler callbacks prevents any
     * next word from being scheduled. The current word keeps its row selection, so Start resumes
     * there.
     */
    public static void pausePlayback(DtWordPaper paper) {
        // After the host finishes or the fragment is destroyed, the views and player may be gone,
        // so the method does nothing.
        if (paper.host.isFinishing() || paper.destroyed) {
            return;
        }
        if (paper.mediaPlayer == null) {
            return;
        }
        if (paper.playbackTimer != null) {
            paper.playbackTimer.cancel();
            paper.playbackTimer = null;
        }
        if (paper.handler != null) {
            paper.handler.removeCallbacksAndMessages(null);
        }
        if (paper.currentWord != null) {
            paper.currentWord.isplaying = false;
            // Only a visible row is updated directly; an off-screen row picks up the cleared flag
            // when getView rebuilds it.
            View itemview = paper.getChildViewAt(paper.wordListView, paper.currentWord.index);
            if (itemview != null) {
                itemview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
        }
        if (paper.mediaPlayer.isPlaying()) {
            paper.mediaPlayer.pause();
        }

        paper.actionButton.setText("");

    }
    /**
     * A tap on a row starts that word from its first repeat, replacing any play in progress.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            playCount = 0;
            playWord(DtWordPaper.this, position);
        }
    }
    @Override
    public void onDataLoaded(int requestCode, String errmsg, JSONArray result, String ext, byte[] extData) {

        // Rows are arrays in the order English, Chinese, phonetic, audio file, audio URL, second
        // audio file, second URL and level; missing entries default to an empty string or 0.
        if (requestCode == 33) {
            totalDownloads = 0;
            finishedDownloads = 0;
            downloadProgress.setProgress(0);
            if(result != null) {
                int listSize = result.length();
                unitInfo.m_dtwordlist = new ArrayList<>();
                for (int i = 0; i < listSize; i++) {
                    JSONArray resWucard = result.optJSONArray(i);
                    String en = resWucard.optString(0, "");
                    String cn = resWucard.optString(1, "");
                    String ph = resWucard.optString(2, "");
                    String au = resWucard.optString(3, "");
                    String auurl = resWucard.optString(4, "");
                    String au2 = resWucard.optString(5, "");
                    String au2url = resWucard.optString(6, "");
                    int lv = resWucard.optInt(7, 0);
                    DTWordData wordCard = new DTWordData();
                    wordCard.worden = en;
                    wordCard.wordcn = cn;
                    wordCard.phonetic = ph;
                    wordCard.audio0 = au;
                    wordCard.audio0url = auurl;
                    wordCard.audio1 = au2;
                    wordCard.audio1url = au2url;
                    wordCard.wordlevel = lv;
                    unitInfo.m_dtwordlist.add(wordCard);
                    // A file is fetched only when its URL has more than two characters, it is not
                    // already known and its name resolves inside the audio folder. Adding the name
                    // right away keeps a word repeated later in the result from being queued
                    // twice.
                    if(auurl.length() > 2 && !downloadedAudio.contains(au) && isInsideAudioBase(au)) {
                        downloadAudio(auurl, audioBasePath + au);
                        downloadedAudio.add(au);
                    }
                    if(au2url.length() > 2 && !downloadedAudio.contains(au2) && isInsideAudioBase(au2)) {
                        downloadAudio(au2url, audioBasePath + au2);
                        downloadedAudio.add(au2);
                    }
                }
                refreshWordList();
            }
            // Downloads may finish later, so the popup is closed here only when nothing is
            // outstanding; with no downloads queued, 0 >= 0 closes it at once.
            downloadProgress.setMax(totalDownloads);
            if (finishedDownloads >= totalDownloads) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            }
        }
    }
    /**
     * Resolves the joined path to canonical form, which collapses parts such as "..", and checks
     * that it still lies under the directory that contains audioBasePath. Any IOException counts
     * as outside.
     */
    private boolean isInsideAudioBase(String fileName) {
        try {
            // Appending a dummy character makes getParentFile return the directory holding
            // audioBasePath, whether or not audioBasePath ends in a name fragment.
            File dir = new File(audioBasePath + "_").getCanonicalFile().getParentFile();
            File target = new File(audioBasePath + fileName).getCanonicalFile();
            if (dir == null) {
                return false;
            }
            String dirPath = dir.getPath();
            // The trailing separator makes a sibling folder whose name merely starts with the same
            // text fail the prefix test.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return target.getPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Counts the download before starting it, so totalDownloads is already final when onDataLoaded
     * compares the counters after its loop.
     */
    public final void downloadAudio(String url, String path) {
        totalDownloads++;
        new AudioDownloadTask(new AudioDownloadTask.Listener() {
            @Override
            public void onFinished(String result) {
                // Runs whatever result the task reports, so a failed download still advances the
                // bar and lets the popup close.
                finishedDownloads++;
                downloadProgress.setProgress(finishedDownloads);
                if (finishedDownloads >= totalDownloads) {
                    if (loadingPopup != null) {
                        loadingPopup.dismiss();
                        loadingPopup = null;
                    }
                }
            }
            @Override
            public void onProgress(Integer... values) {

            }
        }).executeOnExecutor(RequestSender.executor, url, path);
    }
    /**
     * A countdown for the length of one play, adjusted for speed. Only onFinish matters, and it
     * chooses the next step.
     */
    public class PlaybackTimer extends CountDownTimer{
        public PlaybackTimer(long future, long interval){
            super(future, interval);

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (destroyed) {
                return;
            }
            int currentIndex = -1;
            // A null playbackTimer means the timer was cancelled by pausePlayback, playWord or
            // onDestroyView, so a late finish is ignored.
            if (playbackTimer == null) {
                return;
            }
            playbackTimer = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (host.isFinishing() || destroyed) {
                return;
            }

            if (mediaPlayer == null) {

                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (currentWord == null) {
                return;
            }

            // Repeat the current word until repeatCount is reached, then move on (or wrap when looping)
            if (playCount + 1 >= repeatCount) {
                // Example with repeatCount 3: plays run at playCount 0, 1 and 2, and at 2 the test
                // 2 + 1 >= 3 resets the count and advances.
                playCount = 0;
                currentWord.isplaying = false;
                View playedView = getChildViewAt(wordListView, currentWord.index);
                if (playedView != null) {
                    playedView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
                // On the last row the index stays -1 unless looping is on, which ends the sequence
                // below.
                if (currentWord.index >= wordAdapter.words.size() - 1) {
                    if (loopEnabled) {
                        currentIndex = 0;
                    }
                } else {
                    currentIndex = currentWord.index + 1;
                }
            } else {
                // Repeats the same word; the higher playCount flips playWord to the other
                // recording.
                playCount = playCount + 1;
                currentIndex = currentWord.index;
            }
            // Schedules the next play after the user interval; an interval of 0 posts it with no
            // delay.
            if (currentIndex >= 0) {
                handler = new Handler();
                final int nextIndex = currentIndex;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playWord(DtWordPaper.this, nextIndex);
                    }
                }, intervalSeconds * 1000);
            } else {
                // Sequence finished: clears the highlight and current word, so the next Start
                // begins at row 0.
                View itemview = getChildViewAt(wordListView,currentWord.index);
                if(itemview != null) {
                    PathBuilder.markItem(itemview, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
                }
                currentWord.isplaying = false;
                currentWord = null;
                actionButton.setText("");
            }
        }
    }
    /**
     * Converts an adapter position to a child view, which exists only for visible rows: with first
     * visible 10, position 12 is child 2, and position 30 returns null when off-screen.
     */
    public View getChildViewAt(ListView listView, int position) {
        if (listView == null) {
            return null;
        }
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        if (position >= firstVisible && position <= lastVisible) {
            int index = position - firstVisible;
            return listView.getChildAt(index);
        }
        return null;
    }
    /**
     * Rebuilds the adapter from the unit's list, keeping levels 0, 1, 3 and 5 according to mask
     * bits 1, 2, 4 and 8. With m_wordtype 5, for example, only levels 0 and 3 are kept.
     */
    public final void refreshWordList() {
        if(unitInfo.m_dtwordlist != null && unitInfo.m_dtwordlist.size() > 0) {
            ArrayList<DTWordData> wordList = new ArrayList();
            // Keep only the words whose level is enabled in the unit's word-type mask
            for (DTWordData wordData : unitInfo.m_dtwordlist) {
                if ((wordData.wordlevel == 0 && (unitInfo.m_wordtype & 1) > 0) ||
                        (wordData.wordlevel == 1 && (unitInfo.m_wordtype & 2) > 0) ||
                        (wordData.wordlevel == 3 && (unitInfo.m_wordtype & 4) > 0) ||
                        (wordData.wordlevel == 5 && (unitInfo.m_wordtype & 8) > 0)
                ) {
                    wordList.add(wordData);
                }
            }
            // If no word passes the filter, the old adapter stays in place and a toast is shown; a
            // missing unit list shows a different toast.
            if(wordList.size() > 0) {
                // Any running selection is dropped because indices are about to change.
                if(currentWord != null) {
                    currentWord.isplaying = false;
                    currentWord = null;
                }
                if (shuffleOrder) {
                    Collections.shuffle(wordList);
                }
                // Renumbering after the optional shuffle keeps index equal to adapter position,
                // which playWord, getChildViewAt and the timer depend on. This writes into the
                // unit's shared DTWordData objects.
                for (int i = 0; i < wordList.size(); i++) {
                    wordList.get(i).index = i;
                    wordList.get(i).isplaying = false;
                }
                wordAdapter = new WordAdapter(getActivity(), wordList);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(new ItemClickListener());
            }
            else{
                Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Shows the filtered words. Row highlight and play icon come from currentWord and each word's
     * isplaying flag, so notifyDataSetChanged redraws playback state.
     */
    public class WordAdapter extends BaseAdapter {
        public ArrayList<DTWordData> words;
        public LayoutInflater inflater;

        public class ViewHolder {
            public ImageView icon;
            public TextView wordText;
            public TextView phoneticText;
            public TextView meaningText;
        }

        public WordAdapter(Context context, ArrayList<DTWordData> wordList) {
            this.words = wordList;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return words.size();
        }
        @Override
        public Object getItem(int position) {
            return words.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder in the view tag avoids repeated findViewById
            // calls.
            if (view == null) {
                view = inflater.inflate(R.layout.item_dttext, parent, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.ivclickplay);
                holder.wordText = view.findViewById(R.id.tvShowen);
                holder.phoneticText = view.findViewById(R.id.tvPhonetic);
                holder.meaningText = view.findViewById(R.id.tvTxtcn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DTWordData item = words.get(position);
            // A row is compared to currentWord by index, not identity, and both are kept in step
            // by refreshWordList.
            view.setBackgroundResource(currentWord != null && item.index == currentWord.index ? R.drawable.shape_textview_p : R.drawable.shape_textview);
            holder.wordText.setText(item.worden);
            holder.phoneticText.setText(item.phonetic);
            holder.meaningText.setText(item.wordcn);
            if (item.isplaying) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            return view;
        }
    }
    /**
     * Plays one word and starts its PlaybackTimer. Any pending timer or scheduled play is
     * cancelled first, so only one sequence runs at a time.
     */
    public static void playWord(DtWordPaper paper, int index) {
        // An index outside 0 to size-1, or no adapter yet, is ignored; this covers the loop wrap
        // and Start before any list loads.
        if (index < 0 || paper.wordAdapter == null || paper.wordAdapter.words == null || index > paper.wordAdapter.words.size() - 1) {
            return;
        }
        DTWordData nextWord = paper.wordAdapter.words.get(index);
        if (nextWord == null || paper.mediaPlayer == null) {
            return;
        }
        if (paper.playbackTimer != null) {
            paper.playbackTimer.cancel();
            paper.playbackTimer = null;
        }
        if (paper.handler != null) {
            paper.handler.removeCallbacksAndMessages(null);
        }
        // The previous word is unmarked before switching, so at most one row shows as playing.
        if (paper.currentWord != null) {
            View itemview = paper.getChildViewAt(paper.wordListView, paper.currentWord.index);
            if(itemview != null) {
                PathBuilder.markItem(itemview, R.drawable.shape_textview, R.id.ivclickplay, View.GONE);
            }

            paper.currentWord.isplaying = false;
        }
        paper.currentWord = nextWord;
        View itemview = paper.getChildViewAt(paper.wordListView, paper.currentWord.index);
        if(itemview != null) {
            PathBuilder.markItem(itemview, R.drawable.shape_textview_p, R.id.ivclickplay, View.VISIBLE);
        }

        paper.currentWord.isplaying = true;
        // Alternate between the two recordings on repeats when a second one exists
        String audioPath;
        if (paper.playCount % 2 == 0) {
            audioPath = paper.audioBasePath + nextWord.audio0;
        } else {
            if (!TextUtils.isEmpty(nextWord.audio1)) {
                audioPath = paper.audioBasePath + nextWord.audio1;
            }
            else
            {
                audioPath = paper.audioBasePath + nextWord.audio0;
            }
        }

        // The player is reset and prepared synchronously, only when the file exists. If the file
        // is missing or prepare throws, playback is skipped but the timer below still runs.
        boolean prepared = PathBuilder.fileExists(audioPath);
        if(prepared){
            paper.mediaPlayer.reset();
            try{
                paper.mediaPlayer.setDataSource(audioPath);
                paper.mediaPlayer.prepare();
            }catch (IOException e){
                e.printStackTrace();
                prepared = false;
            }
        }

        if(prepared) {
            // Speed control needs PlaybackParams, available from Android M; older devices play at
            // normal speed. The params are set only when they differ by more than 0.01.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float currentSpeed = paper.mediaPlayer.getPlaybackParams().getSpeed();
                float speed = (float)paper.speedLevel / 10.f;
                if (Math.abs(currentSpeed - speed) > 0.01) {
                    paper.mediaPlayer.setPlaybackParams(paper.mediaPlayer.getPlaybackParams().setSpeed(speed));
                }
            }
            paper.mediaPlayer.start();
        }
        // The timer lasts the media length divided by the speed factor: a 2000 ms clip at level 20
        // (2.0x) gives 2000 * 10 / 20 = 1000 ms. The 17 ms tick is unused because onTick is empty.
        paper.playbackTimer = paper.new PlaybackTimer(paper.mediaPlayer.getDuration() * 10 / paper.speedLevel, 17);
        paper.playbackTimer.start();
        // The list scrolls only when the current row is off-screen, so the playing word stays
        // visible during automatic advance.
        if (paper.currentWord.index < paper.wordListView.getFirstVisiblePosition() || paper.currentWord.index > paper.wordListView.getLastVisiblePosition()) {
            paper.wordListView.requestFocusFromTouch();
            paper.wordListView.setSelection(paper.currentWord.index);
        }
        paper.actionButton.setText("");
    }
    /**
     * The timer and pending callbacks are cancelled before the player is released, so no scheduled
     * play reaches a released player. Nulling mediaPlayer makes playWord and pausePlayback return
     * early afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
