package com.nordetor.mjxqyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.dispatch.TaskRunner;

/**
 * Shows a series of images one after another: start() shows the first and, every 830 ms, fades to
 * the next (TaskRunner kind 25 + SwitchAnimationListener); after the last image it starts over
 * when autoSwitch or loop is set, else it stops there.
 */
public class AutoSwitchImageView extends ImageView {
    public static final long SWITCH_DELAY = 830;

    public int[] images = new int[0];
    public int currentIndex;
    public boolean autoSwitch;
    public boolean loop;
    public TaskRunner switchTask;

    public AutoSwitchImageView(Context context) {
        super(context);
    }

    public AutoSwitchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSwitchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImages(int[] images) {
        this.images = images == null ? new int[0] : images;
        currentIndex = 0;
        if (this.images.length > 0) {
            setImageResource(this.images[0]);
        }
    }

    public void start() {
        if (switchTask != null) {
            removeCallbacks(switchTask);
        }
        clearAnimation();
        currentIndex = 0;
        if (images.length == 0) {
            return;
        }
        setImageResource(images[0]);
        switchTask = new TaskRunner(25, this);
        postDelayed(switchTask, SWITCH_DELAY);
    }

    /**
     * Moves to the next image (wrapping around) and shows it fully opaque.
     */
    public void showNext() {
        if (images.length == 0) {
            return;
        }
        currentIndex = (currentIndex + 1) % images.length;
        clearAnimation();
        setImageResource(images[currentIndex]);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (switchTask != null) {
            removeCallbacks(switchTask);
            switchTask = null;
        }
        super.onDetachedFromWindow();
    }
}
