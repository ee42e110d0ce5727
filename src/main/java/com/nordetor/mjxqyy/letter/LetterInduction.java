/*
 * Shows a grid of letters loaded by a network request and plays a video for the chosen letter.
 * onViewCreated binds the views, wires the video listeners and sends the request tagged 136.
 * onRequestResult turns the reply rows into ChapterRecord entries, fills the grid and plays the
 * first entry. playLetter is the shared play step: it records the index, can show a dialog instead
 * of playing, saves a "studied" note in preferences, and picks either a cached file or a proxy
 * URL. savedPosition carries the playback position across pause, resume and activity results.
 */
package com.nordetor.mjxqyy.letter;

import app.ads.BeforeMainDialog;
import app.ads.TaggedPreparedListener;

import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;
import adapter.VideoOpenClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import app.ads2.ChapterRecord;

import app.core.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterInduction extends BaseFragment {
    /**
     * Stays -1 until a reply with rows arrives; playLetter sets it even when the ad gate blocks
     * playback.
     */
    public int currentIndex = -1;
    /**
     * Milliseconds into the video, or a value returned by the activity with request code 11; zero
     * means onResume neither seeks nor starts.
     */
    public int savedPosition = 0;
    public String currentLetter;

    public TextView letterText;
    public VideoView videoView;
    public ProgressBar progressBar;
    public MediaController mediaController;
    public String videoPath;

    /**
     * Holds ChapterRecord entries; stays null until a reply carries data.
     */
    public ArrayList letters;

    public AutoRowHeightGridView gridView;

    public UnitListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "LetterInduction";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public final void onRequestResult(int transID, String responseString, JSONArray data, String page) {
        // Only replies tagged 136 are handled, matching the id sent in onViewCreated.
        if (transID == 136) {
            if (data != null) {
                letters = new ArrayList();
                // Each row is a positional JSON array: cell 1 is the label, 8 the file name and 9
                // the URL, and missing cells fall back to 0 or "".
                for (int i = 0; i < data.length(); i++) {
                    ChapterRecord letter = new ChapterRecord();
                    JSONArray item = data.optJSONArray(i);
                    int itemid = item.optInt(0, 0);
                    String content = item.optString(1, "");
                    String en = item.optString(3, "");
                    String zh = item.optString(4, "");
                    String syllable = item.optString(5, "");
                    String tone = item.optString(6, "");
                    String tone_cn = item.optString(7, "");
                    String wordfile = item.optString(8, "");
                    String wordfileentry = item.optString(9, "");
                    String phoneme1 = item.optString(10, "");
                    String phoneme2 = item.optString(11, "");
                    String phoneme3 = item.optString(12, "");
                    String phoneme4 = item.optString(13, "");
                    letter.label = content;
                    letter.fileName = wordfile;
                    letter.url = wordfileentry;
                    // The index equals the list position, so the first row gets 0 and the second
                    // gets 1.
                    letter.index = letters.size();
                    letters.add(letter);
                }
            }
            // If data is null, any earlier list is kept; when there is no list or it is empty, a
            // toast is shown instead of filling the grid.
            if (letters != null && letters.size() > 0) {
                currentIndex = 0;
                adapter = new UnitListAdapter(this, activity, letters);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new ItemClickRouter(0, this));
                playLetter(0);
            } else {
                Toast.makeText(activity, "数据整理中...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置头部标题
        activity.setTitles(MainApp.adManager.bookTitle, "字母入门");
        letterText = rootView.findViewById(R.id.tt_tv);
        videoView = rootView.findViewById(R.id.video_view);
        gridView = rootView.findViewById(R.id.gridView);
        progressBar = rootView.findViewById(R.id.pbLoading);
        Button button = rootView.findViewById(R.id.qp_bt);
        // The reply arrives later through onRequestResult, which needs gridView to be bound
        // already.
        HttpPostTask t3 = new HttpPostTask(activity);
        t3.fetchSimpleWords(String.valueOf(136), "13577");
        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MediaCompletionHandler(0, this));
        videoView.setOnPreparedListener(new TaggedPreparedListener(1, this));
        button.setOnClickListener(new VideoOpenClickListener(this));
    }

    public final void playLetter(int index) {
        currentIndex = index;
        // Indices 0 to 2 always play; from 3 on, playback needs the ad manager loaded or ads
        // disabled. For example, index 3 with neither shows the dialog and returns.
        if (index >= 3 && !MainApp.adManager.loaded && !MainApp.adsDisabled) {
            new BeforeMainDialog(activity).show();
            return;
        }
        ChapterRecord letter = (ChapterRecord) letters.get(index);
        letterText.setText(letter.label);
        currentLetter = letter.label;
        int userid = activity.extraFlag;
        // The key depends on the user, so extraFlag 7 gives "ItemStudied7". Each call overwrites
        // it, so only the latest letter is kept.
        SharedPreferences.Editor editor = RequestParams.getPreferences(activity, "YSMJFiles", Context.MODE_PRIVATE);
        String spuserinfo = "ItemStudied" + userid;
        editor.putString(spuserinfo, "您学习了字母“" + currentLetter + "”");
        editor.apply();

        if (videoView.isPlaying()) {
            videoView.pause();
        }

        // A bookId of 5 and a fileName of a.mp4 give the cache directory followed by "5_a.mp4".
        String fn = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + letter.fileName;
        File f1 = new File(fn);
        //本地有完整文件就直接播放，否则通过代理在线播放
        if (f1.exists() && f1.isFile() && f1.length() > 0) {
            videoPath = fn;
        } else {
            // The file name is added to the entry URL as an extra query parameter before it is
            // routed through the proxy.
            videoPath = MainApp.getProxyServer().getProxyUrl(letter.url + "&filename=" + letter.fileName);
        }
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.start();
        // Redraws the grid now that currentIndex has changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 11, the result code is stored as the position that onResume, which runs
        // afterwards, seeks to.
        if (requestCode == 11) {
            savedPosition = resultCode;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        videoView.pause();
        // The position is read after pausing so it matches the frame that stopped.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // savedPosition is not cleared here, so every later resume seeks to the same stored
        // position again.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

}
