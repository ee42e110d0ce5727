/*
 * Shows a grid of letter-combination items for the unit in ApiCodes.pinduId and plays each item's
 * video. onViewCreated sends the request. onRequestResult builds ChapterRecord items and the grid
 * adapter, then starts item 0 through playItem. playItem applies the lock check, records the
 * studied item in preferences, picks a cached file or a proxy URL and marks the selected cell.
 * onPause and onResume save and restore the playback position, which onActivityResult can
 * overwrite for request 11.
 */
package com.nordetor.mjxqyy.pindu;

import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;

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
import android.widget.VideoView;

import appstate.ApiCodes;

import buttons.QpClickListener;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import app.wordbook.listener.ItemClickListener;
import app.ads2.ChapterRecord;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import app.ads.BeforeMainDialog;
import app.ads.TaggedPreparedListener;

import app.core.RequestParams;

public class PDMain extends BaseFragment {

    public VideoView videoView;
    public MediaController mediaController;
    public ProgressBar loadingBar;

    public AutoRowHeightGridView gridView;
    public UnitListAdapter adapter;

    public String videoPath;
    /**
     * Playback position in milliseconds, as given by VideoView.getCurrentPosition. It is written
     * by onPause and onActivityResult and read by onResume.
     */
    public int savedPosition = 0;

    public ArrayList items;
    /**
     * -1 means no item has been chosen yet; onResume uses it to skip resuming before the first
     * playItem.
     */
    public int currentIndex = -1;
    public TextView titleText;

    public String currentLetter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PDMain";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            // The result code itself becomes the position onResume seeks to.
            savedPosition = resultCode;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        activity.setTitles("自然拼读", ApiCodes.pinduTitle);

        titleText = rootView.findViewById(R.id.tt_tv);
        videoView = rootView.findViewById(R.id.video_view);
        Button bt = rootView.findViewById(R.id.qp_bt);
        gridView = rootView.findViewById(R.id.gridView);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        activity.setTitles(null, ApiCodes.pinduTitle);

        {
            HttpPostTask post = new HttpPostTask(activity);
            // items and adapter stay null until this request answers in onRequestResult with sign
            // 136.
            post.fetchSimpleWords(String.valueOf(136), String.valueOf(ApiCodes.pinduId));

        }

        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new TaggedPreparedListener(22, PDMain.this));
        videoView.setOnCompletionListener(new MediaCompletionHandler(24, PDMain.this));

        bt.setOnClickListener(new QpClickListener(PDMain.this));

    }

    public final void playItem(int pos) {
        currentIndex = pos;
        // items from the fourth on need an unlocked account
        if (pos >= 3 && !(MainApp.adManager.loaded || MainApp.adsDisabled)) {
            new BeforeMainDialog(activity).show();
            return;
        }

        ChapterRecord tt = (ChapterRecord) items.get(pos);
        titleText.setText(tt.label);
        currentLetter = tt.label;

        // The key is suffixed with activity.extraFlag, so each flag value keeps its own
        // last-studied text; apply writes in the background.
        SharedPreferences.Editor preference = RequestParams.getPreferences(activity, "YSMJFiles", Context.MODE_PRIVATE);
        preference.putString("ItemStudied" + activity.extraFlag, "您学习了字母组合“" + currentLetter + "”");
        preference.apply();

        // The cache file is videoCacheDir + bookId + "_" + fileName. For example, book 7 and
        // "a.mp4" give videoCacheDir + "7_a.mp4". An empty file counts as missing.
        String name = MainApp.adManager.bookId + "_" + tt.fileName;
        videoPath = MainApp.videoCacheDir + name;
        File file = new File(videoPath);

        // stream through the proxy when no cached copy exists
        if (!file.exists() || file.length() <= 0) {
            // The file name is joined to the URL with "&", as an extra query parameter.
            videoPath = MainApp.getProxyServer().getProxyUrl(tt.url + "&filename=" + tt.fileName);
        }
        // Exactly one record, the one at currentIndex, ends up flagged as selected.
        for (int i = 0; i < items.size(); i++) {
            ((ChapterRecord) items.get(i)).selected = i == currentIndex;
        }

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // The loading bar is shown before the new source is set and started.
        loadingBar.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.start();

        // Requires adapter, which is built in onRequestResult before the first playItem call.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onRequestResult(int sign, String sResult, JSONArray jOData, String sPhoneCode) {
        if (sign == 136) {
            if (jOData != null) {
                // Each answer replaces items with a new list rather than appending to the old one.
                items = new ArrayList();

                for (int i = 0; i < jOData.length(); i++) {
                    ChapterRecord temp = new ChapterRecord();
                    JSONArray row = jOData.optJSONArray(i);

                    // Fourteen columns are read, but only 1 (label), 8 (file name) and 9 (URL)
                    // reach the record.
                    row.optInt(0, 0);
                    String nameItem = row.optString(1, "");
                    String properties = row.optString(2, "");
                    row.optString(3, "");
                    row.optString(4, "");
                    row.optString(5, "");
                    row.optString(6, "");
                    row.optString(7, "");
                    String fileName = row.optString(8, "");
                    String url = row.optString(9, "");
                    row.optString(10, "");
                    row.optString(11, "");
                    row.optString(12, "");
                    row.optString(13, "");


                    temp.label = nameItem;
                    temp.fileName = fileName;
                    temp.url = url;

                    properties = properties.replace("|", "\r\n");
                    // index is taken before add, so it equals the record's list position: the
                    // first record gets 0.
                    temp.index = items.size();

                    items.add(temp);
                }

                // An empty answer leaves adapter null and plays nothing, so playItem is never
                // reached without an adapter.
                if (items.size() > 0) {
                    ((ChapterRecord) items.get(0)).selected = true;
                    adapter = new UnitListAdapter(PDMain.this, activity, items);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new ItemClickListener(PDMain.this, 2));

                    playItem(0);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The position is read after pausing, so it matches where playback stopped.
        videoView.pause();
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resumes only once an item has been chosen and the items are loaded, seeking to the saved
        // position first.
        if (videoView != null && currentIndex != -1 && items != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

}
