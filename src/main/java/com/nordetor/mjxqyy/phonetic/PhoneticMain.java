/*
 * Shows one phonetic lesson page from the shared item list in ApiCodes.items. Item 0 is the lesson
 * header: its explanation becomes a bulleted list and its video file or URL feeds the VideoView.
 * Items 1 to 3 fill up to three word rows, each with a word and its phonetic markup. The click
 * listeners get this fragment and work through its public fields, and playAudio keeps one
 * MediaPlayer in the mediaPlayer field for every short clip. onDestroyView sets paused and
 * releases that player, so a later playAudio call builds a new one.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.MediaCompletionListener;

import app.ads.TaggedPreparedListener;

import app.ads2.BookData;

import app.phonetic.listeners.PlayIconPreparedListener;
import listeners.PlayWord1ClickListener;
import listeners.PlayWord3ClickListener;
import listeners.EmpImage1ClickListener;
import listeners.EmpImage2ClickListener;
import listeners.EmpText1ClickListener;
import listeners.EmpText2ClickListener;
import listeners.ContinueClickListener;
import app.phonetic.listeners.MainReplayClickListener;
import app.phonetic.listeners.MainCompletionListener;
import app.phonetic.listeners.MainPreviewClickListener;
import app.phonetic.listeners.MainPlayClickListener;
import app.phonetic.listeners.MainPlayAgainClickListener;

import appstate.ApiCodes;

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

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhoneticMain extends BaseFragment {

    /**
     * Created lazily by playAudio and reused for every clip, so only one clip plays at a time; it
     * is released and set to null in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public ArrayList<BookData> items;
    public ScrollView scrollView;
    public FrameLayout videoContainer;
    public RelativeLayout videoRootLayout;
    public MediaController mediaController;
    public VideoView videoView;
    public ProgressBar loadingBar;
    public ImageView enImage1,enImage2,enImage3,empImage1,empImage2,empImage3,playImage;
    /** Set when the view is gone, so late player callbacks leave the views alone. */
    public boolean paused;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticMain";
        return inflater.inflate(R.layout.fragment_phoneticmain, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared here because onDestroyView set it on any earlier view of this fragment.
        paused = false;
        activity.setTitles("国际音标","跟我学");

        TextView enText1 = (TextView) rootView.findViewById(R.id.en_tv1);
        TextView enText2 = (TextView) rootView.findViewById(R.id.en_tv2);
        TextView enText3 = (TextView) rootView.findViewById(R.id.en_tv3);
        LinearLayout enLayout1 = (LinearLayout) rootView.findViewById(R.id.en_l1);
        LinearLayout enLayout2 = (LinearLayout) rootView.findViewById(R.id.en_l2);
        LinearLayout enLayout3 = (LinearLayout) rootView.findViewById(R.id.en_l3);
        enImage1 = (ImageView) rootView.findViewById(R.id.en_iv1);
        enImage2 = (ImageView) rootView.findViewById(R.id.en_iv2);
        enImage3 = (ImageView) rootView.findViewById(R.id.en_iv3);
        empImage1 = (ImageView) rootView.findViewById(R.id.emp_iv1);
        empImage2 = (ImageView) rootView.findViewById(R.id.emp_iv2);
        empImage3 = (ImageView) rootView.findViewById(R.id.emp_iv3);
        TextView empText1 = (TextView) rootView.findViewById(R.id.emp_tv1);
        TextView empText2 = (TextView) rootView.findViewById(R.id.emp_tv2);
        TextView empText3 = (TextView) rootView.findViewById(R.id.emp_tv3);
        LinearLayout empLayout2 = (LinearLayout) rootView.findViewById(R.id.emp_l2);
        LinearLayout empLayout3 = (LinearLayout) rootView.findViewById(R.id.emp_l3);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        LinearLayout jqLayout = (LinearLayout) rootView.findViewById(R.id.jq_ll);
        Button continueButton = (Button) rootView.findViewById(R.id.continue_bt);
        playImage = (ImageView) rootView.findViewById(R.id.play_iv);
        videoRootLayout = (RelativeLayout) rootView.findViewById(R.id.hy_rl);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.flVideo);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        enLayout1.setOnClickListener(new PlayWord1ClickListener(this));

        enLayout2.setOnClickListener(new MainPlayClickListener(this));

        enLayout3.setOnClickListener(new PlayWord3ClickListener(this));

        empImage1.setOnClickListener(new EmpImage1ClickListener(this));

        empImage2.setOnClickListener(new EmpImage2ClickListener(this));

        empImage3.setOnClickListener(new MainReplayClickListener(this));

        empText1.setOnClickListener(new EmpText1ClickListener(this));

        empText2.setOnClickListener(new EmpText2ClickListener(this));

        empText3.setOnClickListener(new MainPlayAgainClickListener(this));

        continueButton.setOnClickListener(new ContinueClickListener(this));

        playImage.setOnClickListener(new MainPreviewClickListener(this));

        // This is the same list object as ApiCodes.items, so whatever the listeners do to items is
        // seen through ApiCodes as well.
        items = ApiCodes.items;
        // A null or empty list goes to the else branch, which shows an error toast and navigates
        // back to the phonetic home page.
        if(items != null && items.size() > 0) {
            // Index 0 is the header, so a size of 2 means one word row. Rows 2 and 3 are hidden,
            // and only the first phonetic is filled.
            if (items.size() == 2) {
                enText1.setText(items.get(1).word);

                enLayout2.setVisibility(View.GONE);
                enLayout3.setVisibility(View.GONE);

                empText1.setText(Html.fromHtml(items.get(1).phonetic));

            } else if (items.size() == 3) {
                enText1.setText(items.get(1).word);
                enText2.setText(items.get(2).word);

                empText1.setText(Html.fromHtml(items.get(1).phonetic));
                empText2.setText(Html.fromHtml(items.get(2).phonetic));

                empLayout2.setVisibility(View.VISIBLE);
                enLayout3.setVisibility(View.GONE);
            }else if (items.size() == 4) {
                enText1.setText(items.get(1).word);
                enText2.setText(items.get(2).word);
                enText3.setText(items.get(3).word);

                empText1.setText(Html.fromHtml(items.get(1).phonetic));
                empText2.setText(Html.fromHtml(items.get(2).phonetic));
                empText3.setText(Html.fromHtml(items.get(3).phonetic));

                empLayout2.setVisibility(View.VISIBLE);
                empLayout3.setVisibility(View.VISIBLE);
            }

            String JqString = items.get(0).explanation;
            // Each CRLF-separated line becomes its own TextView. For example, "a\r\nb" gives two
            // rows, "•a" and "•b", each with a 2dp margin on every side.
            String[] array = JqString.split("\r\n");
            for (String line : array) {
                TextView textView = new TextView(activity);
                textView.setTextColor(Color.DKGRAY);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(CommonUtils.dpToPx(activity,2), CommonUtils.dpToPx(activity,2), CommonUtils.dpToPx(activity,2), CommonUtils.dpToPx(activity,2));
                textView.setLayoutParams(layoutParams);
                // The bullet is added before the HTML is parsed, so any markup in the line still
                // renders.
                textView.setText(Html.fromHtml("•" + line));
                jqLayout.addView(textView);
            }

            if(!TextUtils.isEmpty(items.get(0).videoFile)){
                mediaController = new MediaController(activity);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                // The cache name is the video cache dir, then the book id, "_" and the file name.
                // A file that exists but has zero length counts as missing, and the proxy URL is
                // used instead.
                String strPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + items.get(0).videoFile;
                File videoFile = new File(strPath);
                if (videoFile.exists() && videoFile.length() > 0) {
                    videoView.setVideoPath(strPath);
                }else {
                    // The file name is added to the URL as a filename parameter, and the proxy
                    // server turns the whole URL into one the player can open.
                    String url = MainApp.getProxyServer().getProxyUrl(items.get(0).videoUrl + "&filename=" + items.get(0).videoFile);
                    videoView.setVideoPath(url);
                }
                // If the header word contains any of these five substrings, the video area is
                // shown at once with its loading bar, and completion is reported with mode 0.
                // Otherwise the other root layout is shown with mode 1, and no prepared listener
                // is set in this file.
                if(items.get(0).word.contains("eɪ") || items.get(0).word.contains("au") ||
                        items.get(0).word.contains("uə") || items.get(0).word.contains("tr") ||
                        items.get(0).word.contains("ts")){
                    videoRootLayout.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    videoView.setOnPreparedListener(new TaggedPreparedListener(18, this));
                    videoView.setOnCompletionListener(new MainCompletionListener(this, 0));
                }else {
                    videoRootLayout.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.GONE);
                    videoView.setOnCompletionListener(new MainCompletionListener(this, 1));
                }
            }
            return;//success
        }
        else{
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            activity.navController.navigate(R.id.id_phonetichome);
            return;//error
        }
    }

    /**
     * Plays one short clip for the given icon. It picks the cached file when it exists and is
     * non-empty, otherwise the proxied URL, as onViewCreated does for the video.
     */
    public static void playAudio(PhoneticMain main, String name, String url, ImageView image){
        String path = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + name;
        File file = new File(path);
        if (!(file.exists() && file.length() > 0)) {
            path = MainApp.getProxyServer().getProxyUrl(url + "&filename=" + name);
        }
        if (main.mediaPlayer == null){
            main.mediaPlayer = new MediaPlayer();
        }else{
            // reset returns the existing player to its idle state, so it can take a new data
            // source and any clip still playing stops.
            main.mediaPlayer.reset();
        }
        try {
            main.mediaPlayer.setDataSource(path);
            // Preparation is asynchronous, so playback start and icon changes are left to the
            // PlayIconPreparedListener set just below.
            main.mediaPlayer.prepareAsync();
            main.mediaPlayer.setOnPreparedListener(new PlayIconPreparedListener(main,image,1));
            main.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(main, image, 8));
        } catch (IOException e) {
            // A failed setDataSource is only logged, which leaves the player reset and silent.
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        paused = true;
        if (mediaPlayer != null){
            // The player is stopped only while it is playing. It is then released and set to null
            // so playAudio makes a fresh player.
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
