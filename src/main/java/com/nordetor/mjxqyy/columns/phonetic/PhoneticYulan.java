/*
 * Introduction page that plays a single video from DataSave.phonetic_yulan_url. The path and
 * controller are attached when the view is created, but the prepared listener that starts playback
 * is attached only when the play button is tapped. That tap also swaps the intro and button for
 * the video container and a loading spinner. When the video ends, the container is hidden and the
 * intro and play button come back. The continue button always goes to the phonetic home page.
 */
package com.nordetor.mjxqyy.columns.phonetic;

import app.common.core.base.BaseFragment;

import android.media.MediaPlayer;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.DataSave;

public class PhoneticYulan extends BaseFragment {
    public VideoView videoView;
    public FrameLayout videoContainer;
    public ProgressBar loadingBar;
    public RelativeLayout introLayout;
    public ImageView playButton;
    public MediaController controller;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        fragmentTag = PhoneticYulan.class.getSimpleName();
        return inflater.inflate(R.layout.fragment_phoneticyulan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hostActivity.setHeader("国际音标", "国际音标介绍");

        videoContainer= rootView.findViewById(R.id.flVideo);
        loadingBar = rootView.findViewById(R.id.pbLoading);
        videoView = rootView.findViewById(R.id.video_view); //初始化VideoView
        Button b = rootView.findViewById(R.id.continue_bt);
        playButton= rootView.findViewById(R.id.play_iv);
        introLayout= rootView.findViewById(R.id.hy_rl);

        // 绑定VideoView和MediaController
        controller = new MediaController(hostActivity);
        // The controller is anchored to the video view, so its control bar is placed relative to
        // that view.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        //设置视频路径
        videoView.setVideoPath(DataSave.phonetic_yulan_url);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Skip the UI changes once the fragment is flagged inactive.
                if (inactive){
                    return;
                }

                controller.show(); //视频结束时，显示控制栏
                // Hiding the video and showing the button again means a replay goes back through
                // the play button handler.
                videoContainer.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.VISIBLE);
            }
        });

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.navController.navigate(R.id.id_phonetichome);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏开始播放图片和简介
                playButton.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);

                //添加预备监听器，以便缓存完毕后播放视频
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        loadingBar.setVisibility(View.GONE);
                        videoView.start();  //开始播放视频
                        videoView.requestFocus();
                    }
                });
            }
        });
    }
}
