/*
 * Lists the first shared word's exercises of type 3 and plays an exercise's media when its row is
 * tapped. The exercises are the ones PhoneticRead.onResponse stored on DataSave.phonetic_words,
 * where server type 17 became qtype 3. One MediaPlayer is reused across taps and released in
 * onDestroyView. The playIcon field remembers which row's icon was last switched to pause, so the
 * next tap can restore it. The bottom button is relabelled and always returns to the phonetic home
 * page.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import app.common.core.base.BaseFragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhoneticSayfast extends BaseFragment {
    /**
     * Reused for every tap, reset before each new source, and released and cleared when the view
     * is destroyed.
     */
    public MediaPlayer mediaPlayer; // 声明MediaPlayer对象
    /**
     * Icon of the row whose playback last started; it is set only once preparation finishes and
     * cleared when the next tap restores it.
     */
    public ImageView playIcon;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        fragmentTag = PhoneticSayfast.class.getSimpleName();
        return inflater.inflate(R.layout.fragment_phoneticsayfast, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

        hostActivity.setHeader("国际音标", "看谁说的快");

        Button b = rootView.findViewById(R.id.continue_bt);
        ListView listView = rootView.findViewById(R.id.listview);

        List<WordData> words = DataSave.phonetic_words;
        // Without data the user goes to the exercise page rather than the home page; the list
        // stays unset, but the button below is still configured.
        if (words == null||words.size()<=0){
            Toast.makeText(hostActivity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            hostActivity.navController.navigate(R.id.id_phoneticexercise);
        }else {
            ArrayList<ExerData> items=new ArrayList<>();
            // Keeps only qtype 3; with no exercise list the adapter gets an empty list and shows
            // no rows.
            if (words.get(0).exercise != null && words.get(0).exercise.size()>0){
                for (int i=0; i<words.get(0).exercise.size(); i++){
                    if (words.get(0).exercise.get(i).qtype == 3){
                        items.add(words.get(0).exercise.get(i));
                    }
                }
            }

            ExerciseAdapter adapter = new ExerciseAdapter(hostActivity, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ExerData appItem = (ExerData) parent.getItemAtPosition(position);

                    // Use the local file first (MainApp.n, the m_BookID of MainApp.k, an
                    // underscore and the media name); a missing or empty file switches to the
                    // proxied mediaurl.
                    String mp3=MainApp.n + MainApp.k.m_BookID + "_" + appItem.media;
                    File file=new File(mp3);
                    if (!file.exists()||file.length()<=0) {
                        mp3 = MainApp.c().getProxyUrl(appItem.mediaurl + "&filename=" + appItem.media);
                    }

                    ImageView imageView = view.findViewById(R.id.play_iv);
                    // Restore the previous row's icon: ic_playdd when its id is hf_iv,
                    // ic_play_accent otherwise.
                    if (playIcon != null) {
                        if (playIcon.getId() == R.id.hf_iv) {
                            playIcon.setImageResource(R.drawable.ic_playdd);
                        } else {
                            playIcon.setImageResource(R.drawable.ic_play_accent);
                        }
                        playIcon = null;
                    }

                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    } else {
                        // reset() puts the reused player back in its idle state, so a new data
                        // source can be set.
                        mediaPlayer.reset();
                    }

                    try {
                        mediaPlayer.setDataSource(mp3);
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // playIcon is assigned only when playback really starts, so a
                                // source that never prepares leaves no icon to restore.
                                mediaPlayer.start();
                                imageView.setImageResource(R.drawable.ic_pausedd);
                                playIcon = imageView;
                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Completion restores the play icon but leaves playIcon pointing
                                // at this row, so the next tap sets that icon again.
                                imageView.setImageResource(R.drawable.ic_playdd);
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false makes MediaPlayer also call the completion
                                // listener.
                                return false;
                            }
                        });
                    } catch (IOException e) {
                        // Only setDataSource failures land here; errors during asynchronous
                        // preparation go to the error listener.
                        e.printStackTrace();
                        Toast.makeText(hostActivity, "音频播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        b.setText("回到主页");
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.navController.navigate(R.id.id_phonetichome);
            }
        });

    }

    /**
     * Static, so it holds no reference to the fragment; each row shows only the question text.
     */
    public static class ExerciseAdapter extends BaseAdapter {
        public ArrayList<ExerData> items;
        public LayoutInflater inflater;

        public ExerciseAdapter(Context context, ArrayList<ExerData> items) {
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
            ExerciseViewHolder holder;
            // A new row stores its question TextView in a holder kept as its tag, and a recycled
            // row reads it back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sayfast, parent, false);
                holder = new ExerciseViewHolder();
                holder.questionView = convertView.findViewById(R.id.tv);
                ImageView imageView=convertView.findViewById(R.id.play_iv);
                convertView.setTag(holder);
            } else {
                holder = (ExerciseViewHolder) convertView.getTag();
            }

            ExerData item = items.get(position);
            holder.questionView.setText(item.question);

            return convertView;
        }

        public static class ExerciseViewHolder {
            public TextView questionView;
        }
    }

}
