/*
 * Measures the video view so that it keeps the aspect ratio stored in videoWidth and videoHeight,
 * shrinking one side to fit the space the parent offers.
 */
package com.nordetor.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 重写VideoView，按视频宽高比例调整测量尺寸。
 */
public class FullScreenVideoView extends VideoView {

    /**
     * onMeasure reads only these two fields, so they must be set before layout for the ratio to
     * apply.
     */
    public int videoWidth;
    public int videoHeight;

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Until both sizes are above zero, the default sizes pass through unchanged. Example: a
        // 1280x720 video in an exact 1080x1080 spec gives 1280*1080 > 1080*720, so the height
        // becomes 1080*720/1280 = 607 and the width stays 1080.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
