package com.nordetor.mjxqyy.utilitis;

import android.graphics.Bitmap;

/**
 * Receives the image an ImageLoadTask loaded (null when it could not be loaded), on the main thread.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
