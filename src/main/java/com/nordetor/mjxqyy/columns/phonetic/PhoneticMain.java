/*
 * Runs one phonetic lesson screen from DataSave.phonetic_words. Entry 0 holds the tips text and an
 * optional video, and entries 1 to 3 are example words, each with two audio clips. onViewCreated
 * binds the views and fills in as many word rows as the list holds. It also wires every row, icon
 * and text to playAudio and sets up the video, which comes from the local cache or through the app
 * proxy. All clips share the one mediaPlayer field: playAudio creates or resets it, and
 * onDestroyView releases it.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import app.common.core.feature.phonetic.PlayCompletionListener;
import app.common.core.feature.phonetic.PlayErrorListener;
import app.common.core.feature.phonetic.PlayPreparedListener;
import app.common.core.feature.util.BitmapHelper;
import app.common.core.base.BaseFragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

//国际音标
public class PhoneticMain  extends BaseFragment {

    /**
     * One player shared by every audio tap. playAudio creates it on first use and resets it
     * afterwards, and onDestroyView releases it and sets it back to null.
     */
    public MediaPlayer mediaPlayer;
    public ProgressBar loadingBar;
    public RelativeLayout hintLayout;
    public FrameLayout videoFrame;
    public VideoView videoView;
    public ScrollView scrollView;
    public ImageView playIcon;
    /**
     * When one icon of a group starts its clip, the click handler resets the other two icons of
     * the same group: en icons to ic_play_accent, emp icons to ic_playdd.
     */
    public ImageView enPlayIcon1, enPlayIcon2, enPlayIcon3, empPlayIcon1, empPlayIcon2, empPlayIcon3;
    /**
     * Indexed directly: entry 0 supplies tips and video, and entries 1 to 3 back rows one to
     * three. A row's click handler only works if its index exists in the list.
     */
    public ArrayList<WordData> words;
    /**
     * Created only when entry 0 names a video. Every video listener that calls show() depends on
     * that branch having run.
     */
    public MediaController mediaController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageName is not declared here, so it is inherited from BaseFragment. It is set before
        // the layout is inflated.
        pageName = "PhoneticMain";
        return inflater.inflate(R.layout.fragment_phoneticmain, container, false);
    }


    // Plays the locally cached audio file, or streams it through the proxy when it is not cached.
    public static void playAudio(PhoneticMain frg, String audioName, String audioUrl, ImageView playIcon) {
        // The cache name joins the book id and the clip name with an underscore. For example, book
        // 12 and clip "a.mp3" give cachePath + "12_a.mp3".
        String audioPath = MainApp.cachePath + MainApp.bookInfo.m_BookID + "_" + audioName;
        File file = new File(audioPath);
        // A missing file or an empty one counts as not cached. The filename is then appended with
        // "&", so audioUrl must already carry a query string.
        if (!file.exists() || file.length() <= 0) {
            audioPath = MainApp.getProxy().getProxyUrl(audioUrl + "&filename=" + audioName);
        }
        // Reusing one player means a new tap cuts off whatever clip is playing. reset() returns
        // the player to idle so that setDataSource can be called again.
        if (frg.mediaPlayer == null) {
            frg.mediaPlayer = new MediaPlayer();
        } else {
            frg.mediaPlayer.reset();
        }
        try {
            frg.mediaPlayer.setDataSource(audioPath);
            // Preparation is asynchronous, so the click does not block the UI thread. The three
            // listeners receive the fragment and, for prepare and completion, the icon of the clip
            // being played.
            frg.mediaPlayer.prepareAsync();
            frg.mediaPlayer.setOnPreparedListener(new PlayPreparedListener(frg, playIcon));
            frg.mediaPlayer.setOnCompletionListener(new PlayCompletionListener(frg, playIcon));
            frg.mediaPlayer.setOnErrorListener(new PlayErrorListener(frg));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop is called only while the player is playing. Afterwards the player is released and
        // nulled, because a released MediaPlayer cannot be reused; the next playAudio then builds
        // a fresh one.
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
        context.setTitles("国际音标", "跟我学");
        TextView tv1 = rootView.findViewById(R.id.en_tv1);
        TextView tv2 = rootView.findViewById(R.id.en_tv2);
        TextView tv3 = rootView.findViewById(R.id.en_tv3);
        LinearLayout ll1 = rootView.findViewById(R.id.en_l1);
        LinearLayout ll2 = rootView.findViewById(R.id.en_l2);
        LinearLayout ll3 = rootView.findViewById(R.id.en_l3);
        enPlayIcon1 = rootView.findViewById(R.id.en_iv1);
        enPlayIcon2 = rootView.findViewById(R.id.en_iv2);
        enPlayIcon3 = rootView.findViewById(R.id.en_iv3);
        empPlayIcon1 = rootView.findViewById(R.id.emp_iv1);
        empPlayIcon2 = rootView.findViewById(R.id.emp_iv2);
        empPlayIcon3 = rootView.findViewById(R.id.emp_iv3);
        TextView tv4 = rootView.findViewById(R.id.emp_tv1);
        TextView tv5 = rootView.findViewById(R.id.emp_tv2);
        TextView tv6 = rootView.findViewById(R.id.emp_tv3);
        LinearLayout ll4 = rootView.findViewById(R.id.emp_l2);
        LinearLayout ll5 = rootView.findViewById(R.id.emp_l3);
        videoView = rootView.findViewById(R.id.video_view);
        scrollView = rootView.findViewById(R.id.scrollView);
        LinearLayout jq_ll = rootView.findViewById(R.id.jq_ll);
        Button button = rootView.findViewById(R.id.continue_bt);
        playIcon = rootView.findViewById(R.id.play_iv);
        hintLayout = rootView.findViewById(R.id.hy_rl);
        videoFrame = rootView.findViewById(R.id.flVideo);
        loadingBar = rootView.findViewById(R.id.pbLoading);

        // Row n plays the first clip (audio0) of words.get(n) and passes its own icon. Before that
        // it resets the two sibling icons, so at most one en icon shows a non-default state.
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enPlayIcon2.setImageResource(R.drawable.ic_play_accent);
                enPlayIcon3.setImageResource(R.drawable.ic_play_accent);
                playAudio(PhoneticMain.this, words.get(1).audio0, words.get(1).audio0url, enPlayIcon1);
            }
        });
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enPlayIcon1.setImageResource(R.drawable.ic_play_accent);
                enPlayIcon3.setImageResource(R.drawable.ic_play_accent);
                playAudio(PhoneticMain.this, words.get(2).audio0, words.get(2).audio0url, enPlayIcon2);
            }
        });
        ll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enPlayIcon1.setImageResource(R.drawable.ic_play_accent);
                enPlayIcon2.setImageResource(R.drawable.ic_play_accent);
                playAudio(PhoneticMain.this, words.get(3).audio0, words.get(3).audio0url, enPlayIcon3);
            }
        });

        // The emp icons play the second clip (audio2) of the same entries. Tapping an icon or its
        // phonetic text (tv4 to tv6 below) gives the same result.
        empPlayIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon2.setImageResource(R.drawable.ic_playdd);
                empPlayIcon3.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(1).audio2, words.get(1).audio2url, empPlayIcon1);
            }
        });
        empPlayIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon1.setImageResource(R.drawable.ic_playdd);
                empPlayIcon3.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(2).audio2, words.get(2).audio2url, empPlayIcon2);
            }
        });
        empPlayIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon2.setImageResource(R.drawable.ic_playdd);
                empPlayIcon1.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(3).audio2, words.get(3).audio2url, empPlayIcon3);
            }
        });
        // Tapping the phonetic text duplicates the icon handler for the same index, so the text
        // and its icon behave alike.
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon2.setImageResource(R.drawable.ic_playdd);
                empPlayIcon3.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(1).audio2, words.get(1).audio2url, empPlayIcon1);
            }
        });
        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon1.setImageResource(R.drawable.ic_playdd);
                empPlayIcon3.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(2).audio2, words.get(2).audio2url, empPlayIcon2);
            }
        });
        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empPlayIcon2.setImageResource(R.drawable.ic_playdd);
                empPlayIcon1.setImageResource(R.drawable.ic_playdd);
                playAudio(PhoneticMain.this, words.get(3).audio2, words.get(3).audio2url, empPlayIcon3);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.navController.navigate(R.id.id_phoneticread);
            }
        });
        // This is the manual start path for videos that do not autoplay. It hides the hint, shows
        // the frame with a loading bar and replaces the prepared listener. Unlike the listener for
        // the matched lessons, this one leaves the video playing once it is ready.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playIcon.setVisibility(View.GONE);
                hintLayout.setVisibility(View.GONE);
                videoFrame.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        loadingBar.setVisibility(View.GONE);
                        videoView.start();
                        videoView.requestFocus();
                        mediaController.show();
                    }
                });
            }
        });
        // The list size decides how many rows are filled. Size 2 gives one example word and hides
        // rows two and three, size 3 gives two words and size 4 gives three. Any other non-empty
        // size leaves the rows as inflated but still builds the tips from entry 0.
        words = DataSave.phonetic_words;
        if (words != null && words.size() > 0) {
            if (words.size() == 2) {
                tv1.setText(words.get(1).worden);
                ll2.setVisibility(View.GONE);
                ll3.setVisibility(View.GONE);
                // Phonetic strings are parsed as HTML, so their markup appears as styled text
                // rather than raw tags.
                tv4.setText(Html.fromHtml(words.get(1).phonetic));
            } else if (words.size() == 3) {
                tv1.setText(words.get(1).worden);
                tv2.setText(words.get(2).worden);
                tv4.setText(Html.fromHtml(words.get(1).phonetic));
                tv5.setText(Html.fromHtml(words.get(2).phonetic));
                // The second and third emp rows are made visible only in the size 3 and size 4
                // cases.
                ll4.setVisibility(View.VISIBLE);
                ll3.setVisibility(View.GONE);
            } else if (words.size() == 4) {
                tv1.setText(words.get(1).worden);
                tv2.setText(words.get(2).worden);
                tv3.setText(words.get(3).worden);
                tv4.setText(Html.fromHtml(words.get(1).phonetic));
                tv5.setText(Html.fromHtml(words.get(2).phonetic));
                tv6.setText(Html.fromHtml(words.get(3).phonetic));
                ll4.setVisibility(View.VISIBLE);
                ll5.setVisibility(View.VISIBLE);
            }
            // Tips are split on CRLF only, and each line becomes a bullet TextView with 2dp
            // margins on all sides. For example, "a\r\nb" gives two bullets, while "a\nb" stays
            // one bullet.
            String[] jq = words.get(0).wordcn.split("\r\n");
            for (String s : jq) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.DKGRAY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(BitmapHelper.dpToPx(context, 2), BitmapHelper.dpToPx(context, 2), BitmapHelper.dpToPx(context, 2), BitmapHelper.dpToPx(context, 2));
                textView.setLayoutParams(params);
                textView.setText(Html.fromHtml("•" + s));
                jq_ll.addView(textView);
            }
            // If entry 0 has no video name, mediaController stays null and none of the video
            // listeners are set.
            if (!TextUtils.isEmpty(words.get(0).video)) {
                mediaController = new MediaController(context);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                String cacheVideoPath = MainApp.cachePath + MainApp.bookInfo.m_BookID + "_" + words.get(0).video;
                File file = new File(cacheVideoPath);
                // The video uses the same rule as playAudio: a missing or empty cache file falls
                // back to the proxy URL with "&filename=" appended.
                if (!file.exists() || file.length() <= 0)
                    cacheVideoPath = MainApp.getProxy().getProxyUrl(words.get(0).videourl + "&filename=" + words.get(0).video);
                videoView.setVideoPath(cacheVideoPath);
                // If entry 0's worden contains any of these five substrings, the video frame is
                // shown at once. Otherwise the hint is shown, and the video waits for a tap on
                // playIcon.
                if (words.get(0).worden.contains("eɪ") || words.get(0).worden.contains("au") || words.get(0).worden.contains("uə") || words.get(0).worden.contains("tr") || words.get(0).worden.contains("ts")) {
                    hintLayout.setVisibility(View.GONE);
                    videoFrame.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    // The video is started and then immediately paused once prepared, so it sits
                    // ready with the controller showing. Scrolling to the top undoes any scroll
                    // the focus request may cause.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            loadingBar.setVisibility(View.GONE);
                            videoView.start();
                            videoView.requestFocus();
                            videoView.pause();
                            mediaController.show();
                            scrollView.scrollTo(0, 0);
                        }
                    });

                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // destroyed is inherited. Checking it stops the controller from being
                            // touched after the fragment has gone.
                            if (destroyed)
                                return;
                            mediaController.show();
                        }
                    });
                } else {
                    hintLayout.setVisibility(View.VISIBLE);
                    videoFrame.setVisibility(View.GONE);
                    // When playback finishes in this branch, the screen returns to the hint and
                    // play icon, so the video can be started again through the playIcon handler.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (destroyed)
                                return;
                            mediaController.show();
                            videoFrame.setVisibility(View.GONE);
                            playIcon.setVisibility(View.VISIBLE);
                            hintLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else {
            // A null or empty list means there is nothing to show, so the user is warned and sent
            // back to the phonetic home screen.
            Toast.makeText(context, "数据初始化失败", Toast.LENGTH_SHORT).show();
            context.navController.navigate(R.id.id_phonetichome);
        }
    }
}
