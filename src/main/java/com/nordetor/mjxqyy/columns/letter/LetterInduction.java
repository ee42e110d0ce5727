/*
 * Shows the letters of the current book in a grid, with a video player above it. onViewCreated
 * binds the views and requests the letter list under task id 136. onTaskResult turns the reply
 * rows into SimpleWord objects and selects the first one. selectItem then plays that letter's
 * video from a cached file or through the app proxy. The first three grid entries are open to
 * every user, and the rest need an activated book or the global unlock flag; the same test drives
 * both clicks and the lock overlay in the adapter. The playback position is kept in savedPosition
 * across pause and resume and across the full-screen activity opened with request code 11.
 */
package com.nordetor.mjxqyy.columns.letter;

import app.core.base.NoPermissionDialog;
import app.core.base.common.BaseFragment;
import app.core.base.common.RequestSender;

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
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.columns.video.FilmPlayOnActivity;
import com.nordetor.mjxqyy.userdata.SimpleWord;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class LetterInduction extends BaseFragment{
    /**
     * Rebuilt on each non-null reply. Each element's index field equals its position in this list,
     * and the adapter relies on that to find the highlighted cell.
     */
    public ArrayList<SimpleWord> words;
    public TextView titleView;
    public VideoView videoView;
    public GridView gridView;
    public ProgressBar loadingBar;
    public MediaController mediaController;
    public WordGridAdapter adapter;
    /**
     * Position of the highlighted letter. It stays -1 until the first reply arrives, is then set
     * by selectItem, and getView compares it with SimpleWord.index.
     */
    public int selectedIndex = -1;
    /**
     * Word and playable path of the current selection; the full-screen player receives them as its
     * title and url extras.
     */
    public String currentWord,currentVideoPath;
    /**
     * Playback position in milliseconds to restore in onResume, where 0 means nothing to restore.
     * It is filled from the player in onPause or from the full-screen activity's result code.
     */
    public int savedPosition = 0;
    public static final int DEFAULT_POSITION = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.tag = "LetterInduction";
        View root = inflater.inflate(R.layout.fragment_letterinduction, container, false);
        return root;
    }

    @Override
    public void onTaskResult(int taskid, String registkey, JSONArray jsonArray, String callType, byte[] boughtdata) {
        // Only the reply to the letter request sent in onViewCreated with id 136 is handled; other
        // task results are ignored.
        if(taskid == 136){
            // A null reply leaves any earlier list in place, so the check below then works on the
            // existing words.
            if(jsonArray != null) {
                words = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    SimpleWord fe = new SimpleWord();
                    // Each row is a positional array: 0 id, 1 word, 3 phonetic, then name/url
                    // pairs in slots 4 to 13 for two audio files, a video, a photo and a brush
                    // video. Slot 2 is not read here, and missing slots become 0 or an empty
                    // string.
                    JSONArray jArray = jsonArray.optJSONArray(i);
                    int wordid = jArray.optInt(0, 0);
                    String worden = jArray.optString(1, "");
                    String soundmark = jArray.optString(3, "");
                    String audio0 = jArray.optString(4, "");
                    String audio0url = jArray.optString(5, "");
                    String audio1 = jArray.optString(6, "");
                    String audio1url = jArray.optString(7, "");
                    String video = jArray.optString(8, "");
                    String videourl = jArray.optString(9, "");
                    String photo = jArray.optString(10, "");
                    String photourl = jArray.optString(11, "");
                    String videobrush = jArray.optString(12, "");
                    String videobrushurl = jArray.optString(13, "");
                    fe.wordid = wordid;
                    fe.worden = worden;
                    fe.phonetic = soundmark;
                    fe.audio0 = audio0;
                    fe.audio0url = audio0url;
                    fe.audio1 = audio1;
                    fe.audio1url = audio1url;
                    fe.video = video;
                    fe.videourl = videourl;
                    fe.photo = photo;
                    fe.photourl = photourl;
                    fe.videobrush = videobrush;
                    fe.videobrushurl = videobrushurl;
                    // Taken before the add, so the first row gets 0, the second 1, and so on,
                    // matching the grid positions.
                    fe.index = words.size();
                    words.add(fe);
                }
            }
            // The click listener is attached only once there is data. The first letter is selected
            // at once so its video starts without a tap.
            if(words != null && words.size() > 0) {
                selectedIndex = 0;
                adapter = new WordGridAdapter(activity, words);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectItem(position);
                    }
                });
                selectItem(DEFAULT_POSITION);
            }else{
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses words and adapter without checks, so it works only after onTaskResult has built both.
     */
    public final void selectItem(final int position){
        // The highlight moves even when the item turns out to be locked and only the dialog is
        // shown.
        selectedIndex = position;
        // Positions 0, 1 and 2 are free. For example, position 3 on an inactive book without the
        // unlock flag opens the no-permission dialog instead of playing.
        if (position < 3 || MainApp.currentBook.m_actived || MainApp.allUnlocked) {
            final SimpleWord word = words.get(position);

            titleView.setText(word.worden);
            currentWord = word.worden;
            // Records the last studied letter under a key containing the user id, so each user
            // keeps a separate entry.
            SharedPreferences.Editor editor = activity.getSharedPreferences("", Context.MODE_PRIVATE).edit();
            editor.putString("ItemStudied" + activity.userId, "您学习了字母“" + currentWord + "");
            editor.apply();

            // Pausing before the path changes stops the old clip from running on while the new one
            // loads.
            if(videoView.isPlaying()){
                videoView.pause();
            }
            String videoName = word.video;
            // Cached videos are named book id, underscore, video file name. A file that exists but
            // is empty counts as missing.
            final String localPath = MainApp.videoDir + MainApp.currentBook.m_BookID + "_" + videoName;
            File videoFile = new File(localPath);
            if(videoFile.exists() && videoFile.isFile() && videoFile.length() > 0){
                currentVideoPath = localPath;
            }else{
                // Otherwise the server url is streamed through the app's proxy, with the file name
                // appended as a query parameter.
                currentVideoPath = MainApp.getProxy().getProxyUrl(word.videourl + "&filename=" + videoName);
            }
            // The spinner stays visible until the OnPreparedListener set in onViewCreated hides
            // it.
            loadingBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(currentVideoPath);
            videoView.start();
            // Redraws every cell so the old highlight is cleared and the cell matching
            // selectedIndex is colored.
            adapter.notifyDataSetChanged();
        } else {
            NoPermissionDialog noPermissionDialog = new NoPermissionDialog(activity);
            noPermissionDialog.showDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // 11 is the request code used by the full-screen button, and that activity reports its
        // playback position as the result code.
        if (requestCode == 11) {
            savedPosition = resultCode; // 获得视频当前位置播放
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        videoView.pause();
        // When the full-screen player opens, this stores the position first. onActivityResult then
        // replaces it with the position returned by that activity before onResume seeks to it.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onResume(){
        super.onResume();
        // A saved position of 0 skips the seek and restart, so nothing is resumed for a clip that
        // never advanced.
        if(savedPosition != 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle(MainApp.currentBook.m_BookName,"");//set title
        titleView = rootView.findViewById(R.id.tt_tv);
        videoView = rootView.findViewById(R.id.video_view);
        gridView = rootView.findViewById(R.id.gridView);
        loadingBar = rootView.findViewById(R.id.pbLoading);
        Button fullScreen = rootView.findViewById(R.id.qp_bt);

        // The reply arrives later through onTaskResult with task id 136, which uses the views
        // bound above.
        RequestSender requestSender = new RequestSender(activity);
        requestSender.requestLetters(String.valueOf(136), "13577");//get letter list

        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // At the end of a clip the controls are shown so the user can replay it. This is skipped
        // once the fragment is stopped.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(stopped)
                    return;
                mediaController.show();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                loadingBar.setVisibility(View.GONE);
            }
        });
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The embedded player is paused and its position is passed as "time" so the
                // full-screen activity can continue from the same point.
                videoView.pause();
                Intent intent = new Intent(activity, FilmPlayOnActivity.class);
                intent.putExtra("title",currentWord);
                intent.putExtra("url",currentVideoPath);
                intent.putExtra("time",videoView.getCurrentPosition());
                startActivityForResult(intent, 11);
            }
        });
    }

    /**
     * Grid adapter over the letter list. On each getView it reads the enclosing fragment's
     * selectedIndex and the unlock flags.
     */
    public class WordGridAdapter extends BaseAdapter {
        public final ArrayList<SimpleWord> words;
        public LayoutInflater inflater;

        public WordGridAdapter(Context context, ArrayList<SimpleWord> words) {
            this.words = words;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (words != null) {
                return words.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return words.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LetterGridViewHolder holder = null;
            // Recycled cells reuse the holder stored in the view tag instead of looking up their
            // child views again.
            if (view == null) {
                view = inflater.inflate(R.layout.item_letters, viewGroup, false);
                holder = new LetterGridViewHolder();
                holder.wordText = view.findViewById(R.id.tv);
                holder.wordBackground = view.findViewById(R.id.ll);
                view.setTag(holder);
            } else {
                holder = (LetterGridViewHolder) view.getTag();
            }
            SimpleWord word = words.get(i);
            // Same rule as in selectItem: the overlay is hidden for the first three cells or when
            // the book is active or unlocked, and shown otherwise.
            if(i < 3 || MainApp.currentBook.m_actived || MainApp.allUnlocked) {
                holder.wordBackground.setVisibility(View.GONE);
            }else {
                holder.wordBackground.setVisibility(View.VISIBLE);
            }

            holder.wordText.setText(word.worden);
            // Comparing the stored index with selectedIndex amounts to comparing positions,
            // because index is the list position.
            if(selectedIndex == word.index){
                holder.wordText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }else{
                holder.wordText.setBackgroundColor(Color.WHITE);
            }
            return view;
        }

        public class LetterGridViewHolder {
            public TextView wordText;

            public LinearLayout wordBackground;
        }
    }
}
