/*
 * Switches a WordMain screen between the still picture and its video, using the toggle label's
 * current text as the only record of which one is showing. Each branch swaps the icon and the
 * label to offer the opposite action. It then flips which of the image and video views is visible,
 * and starts or pauses the video.
 */
package com.nordetor.app.word;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordetor.mjxqyy.R;

public final class VideoToggleListener implements View.OnClickListener {

    public final WordMain main;

    public VideoToggleListener(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // The label reads 播放视频 while the picture is showing, so a match means the video should now
        // be shown.
        if (main.playVideoText.getText().toString().equals("播放视频")) {
            // 切换到视频播放
            main.videoView.setProgressBarVisibility(main.progressBar, 0);
            Drawable icon = main.getResources().getDrawable(R.drawable.ic_play_picture);
            int widthToSet = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
            int heightToSet = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
            // Compound drawables need bounds before they draw, so the icon is sized to the 20dp
            // dimension in both directions first.
            icon.setBounds(0, 0, widthToSet, heightToSet);
            main.playVideoText.setCompoundDrawables(icon, null, null, null);
            main.playVideoText.setText("回到图片");
            main.wordImage.setVisibility(View.GONE);
            main.videoView.setVisibility(View.VISIBLE);
            main.videoView.start();
        } else {
            // 切换回图片显示
            Drawable icon = main.getResources().getDrawable(R.drawable.ic_play_video);
            int widthToSet = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
            int heightToSet = main.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
            icon.setBounds(0, 0, widthToSet, heightToSet);
            main.playVideoText.setCompoundDrawables(icon, null, null, null);
            main.playVideoText.setText("播放视频");
            main.wordImage.setVisibility(View.VISIBLE);
            main.videoView.setVisibility(View.GONE);
            main.videoView.pause();
        }
    }

}
