/*
 * Holds the views of one book row and, as a BitmapCallback, puts a downloaded bitmap into its
 * image view.
 */
package com.nordetor.app.home;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public final class BookItemHolder implements com.nordetor.mjxqyy.utilitis.BitmapCallback {
    public ImageView imageView;
    public TextView textView;
    public TextView secondTextView;

    /** Shows a downloaded cover. */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
