/*
 * Advances the fragment's pager one page to the right when clicked, but only while the given image
 * view is visible.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;
import android.widget.ImageView;

public final class ImageClickListener implements View.OnClickListener {
    public final trackFragment fragment;
    public final ImageView imageView;

    public ImageClickListener(trackFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        // Clicks while the image is invisible or gone are ignored, so a hidden image never moves
        // the pager.
        if (this.imageView.getVisibility() == View.VISIBLE) {
            this.fragment.pager.arrowScroll(View.FOCUS_RIGHT);
        }
    }
}
