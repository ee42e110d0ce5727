/*
 * Timer task: each run posts message 1 to the uiHandler of the FilmPlayOnActivity held in
 * owner.target, so that handler does the work.
 */
package com.nordetor.player.video;

import app.ads.TaggedPreparedListener;

import java.util.TimerTask;

public final class PlayProgressTask extends TimerTask {
    public final TaggedPreparedListener owner;

    public PlayProgressTask(TaggedPreparedListener owner) {
        this.owner=owner;
    }
    
    @Override
    public final void run() {
        ((FilmPlayOnActivity)owner.target).uiHandler.sendEmptyMessage(1);

    }
}
