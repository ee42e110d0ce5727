/*
 * A full-screen player screen that takes a url, title and start time from its intent extras and
 * plays the url in a FullScreenVideoView. It shows play time, total time, a seek bar and a play
 * button. Touches on the video go to touchListener. toggleControls slides the top and bottom bars
 * out or in, and after showing them schedules hideControlsTask on uiHandler five seconds later.
 * onPause restores the screen brightness read in onCreate and saves the playback position. Once
 * ready, onDestroy clears every pending uiHandler callback.
 */
package com.nordetor.player.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import VeldaLix.MultiTypeHolder;
import adapter.MediaCompletionHandler;
import app.ads.TaggedPreparedListener;
import app.dispatch.TaskRunner;
import app.dispatch.UiHandler;
import display.BrightnessHelper;

public class FilmPlayOnActivity extends BaseActivity implements View.OnClickListener {
    public FullScreenVideoView videoView;

    public TextView playTimeText, totalTimeText;
    public SeekBar seekBar;

    public ImageView playButton;

    public View topLayout;
    public View bottomLayout;

    /**
     * Holds the start offset from the intent's time extra. onPause later overwrites it with the
     * current playback position.
     */
    public int savedPosition;
    public int pendingSeekTime;

    public MultiTypeHolder actionHelper;

    /**
     * Holds the system screen_brightness read in onCreate, or -1 when that setting is missing.
     * onPause hands it to BrightnessHelper.restoreBrightness.
     */
    public int originalBrightness;
    public AudioManager audioManager;

    /**
     * In landscape, screenWidth and screenHeight take the display's width and height. onCreate and
     * the portrait case assign them the other way round.
     */
    public float screenWidth;

    public float screenHeight;

    public int textPadding;
    public float dragStartX, dragStartY;

    public int volumeLevel;

    public final PlaySeekBarListener seekBarListener = new PlaySeekBarListener(
            0,
            this
    );

    public final UiHandler uiHandler = new UiHandler(
            this,
            Looper.getMainLooper(),
            3
    );

    public boolean initialized = true;

    public final GameTouchListener touchListener = new GameTouchListener(5, this);

    public final TaskRunner hideControlsTask = new TaskRunner(17, this);

    @Override
    public void onClick(View v) {
        // Pausing shows the video_btn_down image and starting shows video_btn_on, so the icon
        // follows the playback state after each tap.
        if (v.getId() == R.id.play_btn) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.video_btn_down);
            } else {
                videoView.start();
                playButton.setImageResource(R.drawable.video_btn_on);
            }
        }
    }

    public static void toggleControls(FilmPlayOnActivity activity) {
        // 0 is View.VISIBLE, so visible bars animate out. Each out animation gets a
        // TabAnimationEndListener built from the activity and a per-bar tag.
        if (activity.topLayout.getVisibility() == 0) {
            activity.topLayout.clearAnimation();
            Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
            outAnim.setAnimationListener(new TabAnimationEndListener(activity, 0));
            activity.topLayout.startAnimation(outAnim);

            activity.bottomLayout.clearAnimation();
            Animation bottomOutAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
            bottomOutAnim.setAnimationListener(new TabAnimationEndListener(activity, 1));
            activity.bottomLayout.startAnimation(bottomOutAnim);
        } else {
            activity.topLayout.setVisibility(View.VISIBLE);
            activity.topLayout.clearAnimation();
            Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
            activity.topLayout.startAnimation(inAnim);

            activity.bottomLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.clearAnimation();
            Animation bottomInAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
            activity.bottomLayout.startAnimation(bottomInAnim);

            // hide the controls again after five seconds
            activity.uiHandler.removeCallbacks(activity.hideControlsTask);
            // Any earlier pending hide is removed first, so repeated showings restart the count
            // instead of queueing several hides.
            activity.uiHandler.postDelayed(activity.hideControlsTask, 5000L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isReady comes from BaseActivity. When it is false the screen is left without a layout or
        // listeners, and onDestroy skips its cleanup to match.
        if (!isReady) return;

        setContentView(R.layout.activity_vedio_play);

        MultiTypeHolder helper = new MultiTypeHolder(14);
        helper.tertiary = this;
        actionHelper = helper;

        videoView = (FullScreenVideoView) findViewById(R.id.videoview);
        playTimeText = (TextView) findViewById(R.id.play_time);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        playButton = (ImageView) findViewById(R.id.play_btn);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        TextView titleText = (TextView) findViewById(R.id.video_title);
        TextView backButton = (TextView) findViewById(R.id.left_tv);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        screenHeight = (float) getResources().getDisplayMetrics().widthPixels;
        screenWidth = (float) getResources().getDisplayMetrics().heightPixels;

        textPadding = CommonUtils.dpToPx(this, 18.0f);

        originalBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness", -1);

        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String videoUrl = extras.getString("url");
                String videoTitle = extras.getString("title");

                int startPosition = extras.getInt("time", 0);
                // Only a positive time extra replaces the saved position. A missing extra defaults
                // to 0 and is ignored.
                if (startPosition > 0) {
                    savedPosition = startPosition;
                }
                // Without a non-empty url the view gets no path and no prepared, completion or
                // touch listener. The back button is still wired below.
                if (videoUrl != null && !videoUrl.equals("")) {
                    titleText.setText(videoTitle);
                    videoView.setVideoPath(videoUrl);
                    videoView.requestFocus();
                    videoView.setOnPreparedListener(new TaggedPreparedListener(9, this));
                    videoView.setOnCompletionListener(new MediaCompletionHandler(14, this));
                    videoView.setOnTouchListener(touchListener);
                }
            }
        }

        backButton.setOnClickListener(new FinishWithResultClickListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!isReady) return;

        uiHandler.removeMessages(0);
        // A null token removes every pending callback and message, so hideControlsTask cannot fire
        // after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        BrightnessHelper.restoreBrightness(this, originalBrightness);
        // Stores the position reached when the screen left the foreground.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Configuration config = getResources().getConfiguration();
        // 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT. Other values
        // leave both fields unchanged.
        if (config.orientation == 2) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = (float) metrics.widthPixels;
            screenHeight = (float) metrics.heightPixels;
        } else if (config.orientation == 1) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenHeight = (float) metrics.widthPixels;
            screenWidth = (float) metrics.heightPixels;
        }
        super.onConfigurationChanged(newConfig);
    }

    public static String formatTime(long milliseconds) {
        // For example, 125000 ms gives 02:05. mm is minutes within the hour, so 3725000 ms (1 h 2
        // min 5 s) also gives 02:05.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // a duration, so no time zone offset may be applied
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }
}
