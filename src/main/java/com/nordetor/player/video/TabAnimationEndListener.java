/*
 * Hides one of FilmPlayOnActivity's control bars when its animation ends. Index 0 hides the top
 * layout, and any other index hides the bottom layout.
 */
package com.nordetor.player.video;

import android.view.View;
import android.view.animation.Animation;

import dispatch.AnimationAdapter;

public final class TabAnimationEndListener extends AnimationAdapter {
    public final int tabIndex;
    public final FilmPlayOnActivity activity;

    public TabAnimationEndListener(FilmPlayOnActivity activity, int index) {
        super(1);
        this.tabIndex = index;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int idx = tabIndex;
        // Visibility changes only after the animation finishes, so the bar stays on screen while
        // the animation runs.
        if (idx == 0) {
            FilmPlayOnActivity act = activity;
            act.topLayout.setVisibility(View.GONE);
        } else {
            FilmPlayOnActivity act = activity;
            act.bottomLayout.setVisibility(View.GONE);
        }
    }
}
