package com.nordetor.mjxqyy.countdown;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.nordetor.mjxqyy.application.MainApp;

/**
 * Keeps the scroll area of the read (kind 0) and spell (kind 1) dialogs within part of the screen
 * height, so the dialog buttons stay visible; the content scrolls inside.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ScrollView scrollView;
    public final int kind;

    public LayoutListener(ScrollView scrollView, int kind) {
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        int maxHeight = (int) (MainApp.screenHeight * (kind == 0 ? 0.6 : 0.4));
        if (maxHeight > 0 && scrollView.getHeight() > maxHeight) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.height = maxHeight;
            scrollView.setLayoutParams(params);
        }
    }
}
