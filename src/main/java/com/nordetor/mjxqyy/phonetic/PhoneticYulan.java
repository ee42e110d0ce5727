/*
 * Sets up the phonetics introduction video. It binds the layout's views into public fields,
 * attaches a MediaController anchored on the VideoView and loads the path held in
 * ApiCodes.videoUrl. Video completion, the home button and the play image are each handed to a
 * separate handler object that receives this fragment. The views stay reachable through that
 * fragment instance.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.MediaCompletionHandler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import appstate.ApiCodes;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import app.phonetic.listeners.YulanHomeClickListener;
import app.phonetic.listeners.YulanPreviewClickListener;

public class PhoneticYulan extends BaseFragment {

    public VideoView videoView;
    public MediaController mediaController;

    public FrameLayout videoContainer;
    public ProgressBar progressBar;
    public ImageView playImage;
    public RelativeLayout hyLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticYulan";

        return inflater.inflate(R.layout.fragment_phoneticyulan, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles("国际音标", "国际音标介绍");

        videoContainer = rootView.findViewById(R.id.flVideo);
        progressBar = rootView.findViewById(R.id.pbLoading);
        videoView = rootView.findViewById(R.id.video_view);
        Button bt = rootView.findViewById(R.id.continue_bt);
        playImage = rootView.findViewById(R.id.play_iv);
        hyLayout = rootView.findViewById(R.id.hy_rl);

        // The controller is built with the activity as context, and its anchor is set before it is
        // attached to the VideoView.
        mediaController = new MediaController(activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // setVideoPath only sets the source; nothing in this method calls start.
        videoView.setVideoPath(ApiCodes.videoUrl);
        // Completion goes to a MediaCompletionHandler built with code 22 and this fragment; PDMain
        // builds the same class with code 24.
        videoView.setOnCompletionListener(new MediaCompletionHandler(22, PhoneticYulan.this));


        bt.setOnClickListener(new YulanHomeClickListener(PhoneticYulan.this));
        // The play image and the button get separate listener classes, each holding this fragment.
        playImage.setOnClickListener(new YulanPreviewClickListener(PhoneticYulan.this));
    }

}
