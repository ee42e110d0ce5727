/*
 * Shows the words of the unit chosen on the list page in a grid and plays each word's video.
 * onViewCreated reads the unit id and name from DataSave, sets up the video view and the
 * full-screen button, and sends request 136. onDataReceived turns the returned rows into
 * SimpleWord entries, highlights the first word and plays it. Taps go through WordClickListener to
 * playWord, which refuses items from index 3 on without activation or VIP; otherwise it records
 * the word in shared preferences, picks a local file or a proxy URL, moves the highlight and
 * starts playback. savedPosition carries the playback position across pause, resume and the
 * full-screen player.
 */
package com.nordetor.mjxqyy.columns.pindu;

import core.app.base.NoPermissionDialog;
import core.app.base.ui.BaseFragment;
import core.app.base.ui.RequestSender;
import core.util.common.text.PathBuilder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.columns.video.FilmPlayOnActivity;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.SimpleWord;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class PDMain extends BaseFragment {
    public WordAdapter wordAdapter;
    public GridView wordGrid;
    public TextView wordText;

    public String videoPath;
    /**
     * Stays -1 until a word has been chosen; onResume uses it to skip resuming when nothing was
     * ever started.
     */
    public int currentIndex = -1;
    public String currentWord;
    /**
     * Position in milliseconds that onResume seeks to; onPause writes it, and so does the
     * full-screen player's result.
     */
    public int savedPosition = defaultPosition;
    public ArrayList<SimpleWord> words;

    public VideoView videoView;
    public MediaController mediaController;
    public ProgressBar loadingBar;

    public static final int defaultPosition = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageTag = "PDMain";
        return inflater.inflate(R.layout.fragment_letterinduction, container, false);
    }

    @Override
    public void onDataReceived(int requestId, String result, JSONArray array, String filename, byte[] file) {
        // Only responses for request 136, sent from onViewCreated, are handled; a null array
        // leaves the grid empty.
        if (requestId == 136) {
            if (array == null)
                return;
            words = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                SimpleWord w = new SimpleWord();
                JSONArray word = array.optJSONArray(i);

                // Each row is positional: id, English word, Chinese meaning and phonetic, then
                // file-name and URL pairs for two audio clips, the video, the photo and the brush
                // video; absent entries become 0 or "".
                int _id = word.optInt(0, 0);
                String worden = word.optString(1, "");
                String wordcn = word.optString(2, "");
                String phonetic = word.optString(3, "");
                String audio0file = word.optString(4, "");
                String audio0url = word.optString(5, "");
                String audio1file = word.optString(6, "");
                String audio1url = word.optString(7, "");
                String videofile = word.optString(8, "");
                String videourl = word.optString(9, "");
                String photofile = word.optString(10, "");
                String photourl = word.optString(11, "");
                String videobrushfile = word.optString(12, "");
                String videobrushurl = word.optString(13, "");

                w.wordid = _id;
                w.worden = worden;
                w.phonetic = phonetic;
                w.audio0 = audio0file;
                w.audio0url = audio0url;
                w.audio1 = audio1file;
                w.audio1url = audio1url;
                w.video = videofile;
                w.videourl = videourl;
                w.photo = photofile;
                w.photourl = photourl;
                w.videobrush = videobrushfile;
                w.videobrushurl = videobrushurl;

                // Meanings separated by "|" are split onto separate lines, so "a|b" is shown as
                // "a", a line break, then "b".
                w.wordcn = wordcn.replace("|", "\r\n");
                w.index = words.size();
                words.add(w);
            }

            // An empty list leaves the grid without an adapter and plays nothing.
            if (words.size() > 0) {
                // The first word is marked and played at once; index 0 is below the lock
                // threshold, so this never opens the permission dialog.
                words.get(0).if_click = true;
                wordAdapter = new WordAdapter(mainActivity, words);
                wordGrid.setAdapter(wordAdapter);
                wordGrid.setOnItemClickListener(new WordClickListener());

                playWord(0);
            }
        }
    }

    /**
     * An inner class, because getView calls the fragment's getResources for the highlight colour.
     */
    public class WordAdapter extends BaseAdapter {

        public ArrayList<SimpleWord> words;
        public LayoutInflater mInflater;

        public WordAdapter(Context context, ArrayList<SimpleWord> l) {
            words = l;
            mInflater = LayoutInflater.from(context);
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            WordViewHolder holder;
            if (view == null) {
                // 通过LayoutInflater实例化布局
                holder = new WordViewHolder();
                view = mInflater.inflate(R.layout.item_letters, viewGroup, false);
                holder.label = (TextView) view.findViewById(R.id.tv);
                holder.container = (LinearLayout) view.findViewById(R.id.ll);
                view.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag, so no views are looked up
                // again.
                holder = (WordViewHolder) view.getTag();
            }

            SimpleWord word = words.get(i);

            // Items from the fourth on are shown locked unless the user has access
            if (i >= 3 && !MainApp.bookInfo.m_actived && !MainApp.isVip) {
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
            }
            holder.label.setText(word.worden);

            // Only the entry whose if_click is set, which playWord keeps at the current index,
            // gets the accent background; the rest are reset to white so recycled rows drop old
            // highlights.
            if (word.if_click)
                holder.label.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            else
                holder.label.setBackgroundColor(Color.WHITE);
            return view;
        }

        public class WordViewHolder {
            public LinearLayout container;
            public TextView label;
        }
    }

    public class WordClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            SimpleWord func = (SimpleWord) parent.getItemAtPosition(i);
            if (func == null)
                return;

            // The position is passed on rather than the item, so playWord reads the word from its
            // own list.
            playWord(i);
        }
    }

    /**
     * Switches playback to the word at index and refreshes the grid; words, wordText, videoView,
     * loadingBar and wordAdapter must already be set, which onViewCreated and onDataReceived do.
     */
    public final void playWord(int index) {
        // currentIndex changes before the lock check, so it holds the tapped index even when the
        // dialog appears and the earlier video keeps its path.
        currentIndex = index;
        if (index >= 3) {
            // Without activation or VIP, index 3 (the fourth word) opens the dialog, while indexes
            // 0 to 2 play.
            if (!MainApp.bookInfo.m_actived && !MainApp.isVip) {
                NoPermissionDialog permissionDialog = new NoPermissionDialog(mainActivity);
                permissionDialog.showDialog();
                return;
            }
        }

        SimpleWord word = words.get(currentIndex);
        wordText.setText(word.worden);
        currentWord = word.worden;
        // Writes a string naming the word under a key built from the current column; apply() saves
        // it in the background.
        SharedPreferences.Editor prefs = PathBuilder.getEditor(mainActivity, "", Context.MODE_PRIVATE);
        prefs.putString(PathBuilder.startWith("ItemStudied").append(mainActivity.currentColumn).toString(), PathBuilder.startWith("您学习了字母组合“").append(currentWord).append("").toString());
        prefs.apply();

        // Prefer the downloaded file, otherwise stream through the proxy
        videoPath = MainApp.downloadPath + MainApp.bookInfo.m_BookID + "_" + word.video;
        File fileToPlay = new File(videoPath);
        // A missing or zero-length file falls back to the proxy, which receives the remote URL
        // with the file name appended.
        if (!fileToPlay.exists() || fileToPlay.length() <= 0) {
            videoPath = MainApp.getProxy().getProxyUrl(word.videourl + "&filename=" + word.video);
        }

        // Clears every other flag, so exactly one word is highlighted.
        for (int i = 0; i < words.size(); i++) {
            boolean selected = false;
            if (i == currentIndex)
                selected = true;
            words.get(i).if_click = selected;
        }


        // The running video is paused before the path is switched.
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        // The bar stays visible until the prepared listener set in onViewCreated hides it.
        loadingBar.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.start();
        // Redraws the grid so the highlight follows the new index.
        wordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 11 matches the full-screen button; Android delivers this result before onResume, so
        // this value, not the one onPause saved when the player opened, is where playback resumes.
        if (requestCode == 11) {
            // The full-screen player returns its playback position as the result code
            savedPosition = resultCode;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pausing and storing the position here lets onResume continue from the same point when
        // the page returns to the foreground.
        videoView.pause();
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped before any word has been chosen or the list has loaded, as on the resume right
        // after creation.
        if (videoView != null && currentIndex != -1 && words != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainActivity.setHeader("", DataSave.pd_unit_name);
        wordText = rootView.findViewById(R.id.tt_tv);
        videoView = rootView.findViewById(R.id.video_view);
        Button fullScreenButton = rootView.findViewById(R.id.qp_bt);
        wordGrid = rootView.findViewById(R.id.gridView);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        mainActivity.setHeader(null, DataSave.pd_unit_name);
        // The unit id comes from the list page's click; 136 is the only id onDataReceived accepts.
        new RequestSender(mainActivity).requestUnitData(String.valueOf(136), String.valueOf(DataSave.pd_unit_id));
        // Anchoring the controller to the video view places its controls over the video.
        mediaController = new MediaController(mainActivity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the loading bar once the video is ready, for local and proxied paths
                // alike.
                loadingBar.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Nothing happens while the inherited stopped flag is set; otherwise the playback
                // controls appear when a video ends.
                if (stopped)
                    return;
                mediaController.show();
            }
        });

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses inline playback and gives the player the word as title plus the current
                // path and position; its result comes back through onActivityResult under request
                // 11.
                videoView.pause();
                Intent intent = new Intent(mainActivity, FilmPlayOnActivity.class);
                intent.putExtra("title", currentWord);
                intent.putExtra("url", videoPath);
                intent.putExtra("time", videoView.getCurrentPosition());
                startActivityForResult(intent, 11);
            }
        });
    }

}
