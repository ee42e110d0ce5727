/*
 * Shows the first word of the shared phonetic word list as a read-along page: an optional video at
 * the top and a list of examples, each of which can play its own audio. Each video or audio source
 * is a local file when that file exists and is non-empty, and a proxied remote URL otherwise. One
 * MediaPlayer is reused for every example tap and is released when the view is destroyed. The
 * continue button shows a waiting popup and requests exercises with funcid 139. onResponse turns
 * the reply into ExerData, stores it on the shared word, and navigates to the follow page, or back
 * to the main page if the reply was empty.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import app.common.core.base.AudioDownloadTask;
import app.common.core.base.BaseFragment;
import app.common.core.base.RequestSender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.ExampleData;
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PhoneticRead extends BaseFragment {
    public VideoView videoView;
    public MediaController mediaController;
    /**
     * The same list object as DataSave.phonetic_words, assigned in onViewCreated; only element 0
     * is read, and onResponse writes its exercises back into it.
     */
    public List<WordData> words;
    public ProgressBar loadingBar;

    public ExampleAdapter adapter;
    /**
     * Created on the first example tap and reused after that; onDestroyView stops, releases and
     * clears it, so a later tap builds a fresh one.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The example whose isplaying flag is set, so the next tap can clear that flag before setting
     * the new one.
     */
    public ExampleData playingExample;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        fragmentTag = PhoneticRead.class.getSimpleName();
        return inflater.inflate(R.layout.fragment_phoneticread, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop only when playing, but release in every case; clearing the field makes the next tap
        // create a new player instead of using a released one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hostActivity.setHeader("国际音标", "跟我读");

        videoView = rootView.findViewById(R.id.video_view);
        Button b = rootView.findViewById(R.id.continue_bt);
        ListView listView = rootView.findViewById(R.id.lvPhonetic);
        FrameLayout flVideo=rootView.findViewById(R.id.flVideo);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        // The listener reads the words field when the button is clicked, and by then the
        // assignment further down has already run.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A focusable, wrap-content waiting popup centred on the window; it is kept in the
                // popupWindow field so onResponse can dismiss it on both reply paths.
                popupWindow = new PopupWindow();
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setFocusable(true);
                @SuppressLint("InflateParams") View pop_view = View.inflate(getActivity(), R.layout.popwindow_waiting, null);

                popupWindow.setContentView(pop_view);
                popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                RequestSender sender=new RequestSender(hostActivity);

                HashMap<String, String> args = new HashMap<>();
                // onResponse handles fid 139, the same value sent here as funcid; only the first
                // word's id is sent.
                args.put("funcid", String.valueOf(139));
                args.put("wordid", String.valueOf(words.get(0).wordid));
                args.put("type","(4,8,17)");
                args.put("count","0");
                args.put("random","0");

                sender.setParams(args);
                sender.requestMode = 1;
                sender.url = "https://service.example/v3/exerdata/wordexercises";
                sender.executeOnExecutor(RequestSender.EXECUTOR);
            }
        });

        words = DataSave.phonetic_words;
        // A null or empty list leaves nothing to show, so the user goes back to the main phonetic
        // page and neither the video nor the list is set up.
        if (words == null||words.size()<=0){
            Toast.makeText(hostActivity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            hostActivity.navController.navigate(R.id.id_phoneticmain);
        }else{
            // The video is set up only when the first word names a video file; otherwise the video
            // container is hidden.
            if (!TextUtils.isEmpty(words.get(0).videobrush)){
                mediaController = new MediaController(hostActivity);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                loadingBar.setVisibility(View.VISIBLE);

                // The local path is MainApp.n, then the m_BookID of MainApp.k, an underscore and
                // the file name; for example, book 12 and file a.mp4 give MainApp.n + "12_a.mp4".
                // A missing or zero-length file falls back to MainApp.c().getProxyUrl on the
                // remote URL with a filename parameter added.
                String f=MainApp.n + MainApp.k.m_BookID + "_" + words.get(0).videobrush;
                File file=new File(f);
                if (!file.exists()||file.length()<=0) {
                    f = MainApp.c().getProxyUrl(words.get(0).videobrushurl + "&filename=" + words.get(0).videobrush);
                }
                videoView.setVideoPath(f);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Starting and then pausing at once leaves the video loaded but paused, with
                    // the controls shown, so the user starts playback.
                    public void onPrepared(MediaPlayer peparedMediaPlayer) {
                        loadingBar.setVisibility(View.GONE);
                        videoView.start();
                        videoView.requestFocus();
                        videoView.pause();
                        mediaController.show();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Skip the UI work once the fragment is flagged inactive.
                        if (inactive){
                            return;
                        }
                        mediaController.show();
                    }
                });
            }else{
                flVideo.setVisibility(View.GONE);
            }

            // The adapter holds this same list object, so isplaying flags set in the click handler
            // show up on the next redraw.
            ArrayList<ExampleData> examples = words.get(0).examples;
            adapter = new ExampleAdapter(getActivity(), examples);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ExampleData appItem = (ExampleData) parent.getItemAtPosition(position);
                    if(appItem == null){
                        return;
                    }

                    // Both audio and audiourl must be longer than three characters; an empty audio
                    // field (length 0) makes the tap do nothing, and the adapter hides the icon by
                    // the same rule.
                    if (appItem.audio.length()>3 && appItem.audiourl.length()>3) {
                        ImageView imageView = view.findViewById(R.id.play_iv);
                        // Only one example is flagged at a time: clear the previous one, flag this
                        // one, then redraw so every other row shows the play icon.
                        if (playingExample != null) {
                            playingExample.isplaying = false;
                        }
                        appItem.isplaying = true;
                        playingExample = appItem;
                        adapter.notifyDataSetChanged();

                        String f=MainApp.n + MainApp.k.m_BookID + "_" + appItem.audio;
                        File file=new File(f);
                        if (!file.exists()||file.length()<=0) {
                            f = MainApp.c().getProxyUrl(appItem.audiourl + "&filename=" + appItem.audio);
                        }

                        // reset() returns the reused player to its idle state, which setDataSource
                        // requires.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        } else {
                            mediaPlayer.reset();
                        }

                        try {
                            mediaPlayer.setDataSource(f);
                            // Preparation runs in the background; the prepared listener starts
                            // playback and switches this row's icon to pause.
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mediaPlayer.start();
                                    imageView.setImageResource(R.drawable.ic_pausedd);
                                }
                            });
                            // Completion sets the icon and the flag directly, without notifying
                            // the adapter.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    imageView.setImageResource(R.drawable.ic_playdd);
                                    appItem.isplaying = false;
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    // Returning false makes MediaPlayer also call the completion
                                    // listener, which puts the play icon back.
                                    appItem.isplaying = false;
                                    return false;
                                }
                            });
                        } catch (IOException e) {
                            // A failed setDataSource clears the flag and redraws, so the row stops
                            // showing as playing.
                            e.printStackTrace();
                            appItem.isplaying = false;
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            });
        }
    }

    @Override
    public void onResponse(int fid, String t, JSONArray array, String d, byte[] bd) {
        // fid 139 is the exercise reply asked for by the continue button; any other id is ignored.
        switch (fid) {
            case 139: {
                // A null array only dismisses the popup and leaves the user on this page.
                if (array == null) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    return;
                }
                java.util.ArrayList<ExerData> list = new java.util.ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    ExerData info = new ExerData();
                    // Each row is an array read by position: 0 id, 1 type, 3 question, 4 items, 6
                    // answer, 7 media file name, 8 media URL, 9 note. Positions 2 and 5 are not
                    // read, and a missing value becomes 0 or an empty string.
                    JSONArray r = array.optJSONArray(i);
                    int exerciseid = r.optInt(0,0);
                    int qtype = r.optInt(1,0);
                    String ques=r.optString(3,"");
                    String items=r.optString(4,"");
                    String ans=r.optString(6,"");
                    String med=r.optString(7,"");
                    String mdu=r.optString(8,"");
                    String note=r.optString(9,"");
                    // Types 8 and 17 are renumbered to 1 and 3, and any other value, such as 4, is
                    // kept. PhoneticSayfast later keeps only qtype 3, which means rows that
                    // arrived as 17.
                    switch (qtype){
                        case 8:
                            qtype=1;
                            break;
                        case 17:
                            qtype=3;
                            break;
                    }

                    info._id=exerciseid;
                    info.qtype = qtype;
                    info.question = ques;
                    info.items = items;
                    info.answer = ans;
                    info.media = med;
                    info.mediaurl = mdu;
                    info.note = note;
                    // Local target path for the exercise media, built the same way as the video
                    // and example paths.
                    String f=MainApp.n + MainApp.k.m_BookID + "_" + med;

                    // A download from mdu to f starts for every row; the listener is empty, so
                    // nothing here waits for a download or reacts when it ends.
                    AudioDownloadTask task = new AudioDownloadTask(new AudioDownloadTask.OnAudioDownloadListener() {
                        @Override
                        public void onAudioDownloaded(String f) {
                        }
                    });
                    task.executeOnExecutor(RequestSender.EXECUTOR, mdu, f);

                    list.add(info);
                }
                // Written onto the shared word object, so later pages can read the exercises
                // through DataSave.phonetic_words.
                words.get(0).exercise = list;

                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // An empty reply still navigates, but to the main page with a notice instead of
                // the follow page.
                if (list.size() > 0){
                    hostActivity.navController.navigate(R.id.id_phoneticfollow);
                }else{
                    Toast.makeText(hostActivity, "数据整理中...", Toast.LENGTH_SHORT).show();
                    hostActivity.navController.navigate(R.id.id_phoneticmain);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * A non-static inner class, because getView reads the fragment's resources for the row
     * background colours.
     */
    public class ExampleAdapter extends BaseAdapter {
        public ArrayList<ExampleData> items;
        public LayoutInflater inflater;

        public ExampleAdapter(Context context, ArrayList<ExampleData> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExampleViewHolder holder;
            // Rows are recycled: a new view stores its three child views in a holder kept as its
            // tag, and a reused view takes them back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_phonetic_read, parent, false);
                holder = new ExampleViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv1);
                holder.subtitleView = convertView.findViewById(R.id.tv2);
                holder.playIcon = convertView.findViewById(R.id.play_iv);
                convertView.setTag(holder);
            } else {
                holder = (ExampleViewHolder) convertView.getTag();
            }

            ExampleData item = items.get(position);
            // Each branch sets every property it touches, because a recycled row may still carry
            // the other branch's state. With a non-empty zh, both en and zh are rendered as HTML;
            // otherwise en is plain text and the subtitle is INVISIBLE, which keeps its space.
            if (!TextUtils.isEmpty(item.zh)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(Html.fromHtml(item.en));
                holder.titleView.setTextColor(Color.RED);

                holder.subtitleView.setText(Html.fromHtml(item.zh));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBKLT));
                holder.titleView.setText(item.en);
                holder.titleView.setTextColor(Color.RED);

                holder.subtitleView.setVisibility(View.INVISIBLE);
            }

            // The same length rule as the click handler, so rows without playable audio show no
            // icon.
            if (item.audio.length()>3 && item.audiourl.length()>3) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            // The isplaying flag picks the icon on every redraw, which is how notifyDataSetChanged
            // resets the icon of a row that was playing before.
            if (item.isplaying) {
                holder.playIcon.setImageResource(R.drawable.ic_pausedd);
            } else {
                holder.playIcon.setImageResource(R.drawable.ic_playdd);
            }

            return convertView;
        }

        public class ExampleViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public ImageView playIcon;
        }
    }

}
