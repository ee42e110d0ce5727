/*
 * Registered as a global layout listener, it unregisters on its first callback and shrinks the
 * TextView if its measured height is over the cap. Both branches run the same steps and differ
 * only in the factor. Shrinking also installs LinkMovementMethod, so the clipped text can still be
 * scrolled.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;

/**
 * Caps a TextView's height once, after its first layout. Mode 0 caps at 30% of
 * MainApp.screenHeight and other modes at 60%.
 */
public final class TextHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final int mode;
    public final TextView textView;

    public TextHeightLayoutListener(TextView txtView, int i) {
        this.mode = i;
        this.textView = txtView;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer;
        int maxHeight;
        switch (mode) {
            case 0:
                observer = this.textView.getViewTreeObserver();
                // Removing the listener first limits it to one run. setHeight starts another
                // layout pass, which would otherwise call this again.
                observer.removeOnGlobalLayoutListener(this);
                // The measured height comes from the layout that fired this callback. Text that is
                // not taller than the cap keeps its natural height.
                int textHeight = this.textView.getMeasuredHeight();
                // For example, screenHeight 2000 gives 600 here and 1200 in the other mode; the
                // cast truncates.
                maxHeight = (int) (MainApp.screenHeight * 0.3);
                if(textHeight > maxHeight) {
                    this.textView.setHeight(maxHeight);
                    // LinkMovementMethod scrolls the text inside the capped view and also makes
                    // any links in it clickable.
                    this.textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                break;
            default:
                observer = this.textView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
                textHeight = this.textView.getMeasuredHeight();
                maxHeight = (int) (MainApp.screenHeight * 0.6);
                // With screenHeight 2000, text measured at 1300 is cut to 1200, and text at 1000
                // is left as it is.
                if(textHeight > maxHeight) {
                    this.textView.setHeight(maxHeight);
                    this.textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
        }
    }
}
