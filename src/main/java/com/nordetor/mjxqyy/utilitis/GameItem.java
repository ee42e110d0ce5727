package com.nordetor.mjxqyy.utilitis;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

import VeldaLix.MultiTypeHolder;
import app.dispatch.TaskRunner;

/**
 * The one-shot frame animation of a game card (the bomb when a pair is solved). start() plays the
 * frames and, after totalDuration ms, TaskRunner kind 16 checks that the last frame is showing
 * (retrying every 100 ms) and then stops it on that frame.
 */
public class GameItem extends AnimationDrawable {
    public final MultiTypeHolder owner;
    public int totalDuration;
    public int retryDelay;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TaskRunner runnable = new TaskRunner(16, this);

    public GameItem(MultiTypeHolder owner) {
        this.owner = owner;
        setOneShot(true);
    }

    @Override
    public void start() {
        super.start();
        retryDelay = totalDuration;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, totalDuration);
    }

    public static void stopAnimation(GameItem item) {
        item.handler.removeCallbacks(item.runnable);
        item.stop();
    }
}
