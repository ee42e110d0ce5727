package com.nordetor.mjxqyy.countdown;

import android.graphics.Bitmap;

import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;

/**
 * Download results for AbdcMain: kind 0 and 1 put the downloaded audio path into the ivAudio0 /
 * ivAudio1 tag (so a tap plays the local file), kind 2 shows the downloaded word image.
 */
public final class DownloadCallback implements LoginResultListener, BitmapCallback {
    public final AbdcMain main;
    public final int kind;

    public DownloadCallback(AbdcMain main, int kind) {
        this.main = main;
        this.kind = kind;
    }

    @Override
    public void onDownloadComplete(String path) {
        if (main.destroyed || path == null) {
            return;
        }
        if (kind == 0) {
            main.audio0Image.setTag(path);
        } else if (kind == 1) {
            main.audio1Image.setTag(path);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (!main.destroyed && bitmap != null) {
            main.wordImage.setImageBitmap(bitmap);
        }
    }
}
