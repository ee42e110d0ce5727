/*
 * Extends VideoView with listener wiring, optional progress-bar control, size-driven measuring and
 * a seek filter. Every constructor ends in initListeners. initListeners resets the seeking and
 * pendingPrepare flags and installs prepared, info and error listeners that receive this view.
 * setVideoPath also re-arms pendingPrepare, and seekTo sets seeking whenever it passes a seek on
 * to VideoView.
 */
package com.nordetor.player.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nordetor.mjxqyy.exercise.MediaErrorListener;

import app.ads.MediaInfoListener;
import app.ads.TaggedPreparedListener;

public class CustomVideoView extends VideoView {
    public final Context context;
    public MyMediaController mediaController;
    public MediaPlayer mediaPlayer;

    public int videoWidth;
    public int videoHeight;

    public String videoPath;
    public MediaPlayer.OnPreparedListener preparedListener;

    public boolean pendingPrepare;

    public int savedPosition;

    public boolean seeking;
    /**
     * When set, the next seekTo is passed through even for a jump under 100 ms, and the flag is
     * then cleared.
     */
    public boolean ignoreNextSeek;

    public ProgressBar progressBar;

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initListeners();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        this.context = context;
        initListeners();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initListeners();
    }

    public CustomVideoView(Context context) {
        super(context);
        this.context = context;
        initListeners();
    }

    public final void initListeners() {
        seeking = false;
        pendingPrepare = true;

        setOnPreparedListener(new TaggedPreparedListener(8, this));
        setOnInfoListener(new MediaInfoListener(2, this));
        setOnErrorListener(new MediaErrorListener(7, this));
    }

    /**
     * A null bar keeps the one stored by an earlier call. With none stored, the call does nothing.
     */
    public final void setProgressBarVisibility(ProgressBar progressBar, int visibility) {
        if (progressBar != null) {
            this.progressBar = progressBar;
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(visibility);
        }
    }

    /**
     * Creates the controller once and reuses it on later calls.
     */
    public final void initMediaController() {
        if (mediaController == null) {
            mediaController = new MyMediaController(context);
            mediaController.setMinimumHeight(0);
        }
        setMediaController(mediaController);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // A positive video size wins over the measure spec. For example, videoWidth 0 with a spec
        // width of 1080 measures 1080 wide, while videoWidth 640 measures 640 regardless of the
        // spec.
        int finalWidth = (videoWidth > 0) ? videoWidth : viewWidth;
        int finalHeight = (videoHeight > 0) ? videoHeight : viewHeight;

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    public void seekTo(int msec) {
        // a jump of less than 100 ms just resumes playback
        if (ignoreNextSeek || Math.abs(msec - getCurrentPosition()) >= 100) {
            // For example, at position 5000 a seekTo(5050) differs by 50 ms and only calls
            // start(). A seekTo(5200), or any seek with ignoreNextSeek set, reaches VideoView.
            ignoreNextSeek = false;
            seeking = true;
            super.seekTo(msec);
        } else {
            start();
        }
    }

    public static class MyMediaController extends MediaController {
        public MyMediaController(Context context, boolean usingAnchor) {
            super(context, usingAnchor);
        }

        public MyMediaController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyMediaController(Context context) {
            super(context);
        }
    }

    public void setMyPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        // Marks a fresh prepare as pending and records the path before VideoView starts loading
        // it.
        pendingPrepare = true;
        videoPath = path;

        super.setVideoPath(path);
    }
}
