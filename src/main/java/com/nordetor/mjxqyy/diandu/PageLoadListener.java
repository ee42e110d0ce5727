/*
 * Tracks the downloads that fill a dianduPagesFragment, counting finished page bitmaps and audio
 * files on that fragment. Each callback bumps its own counter and sets the progress bar to the
 * combined total. It marks its side done once the count reaches pageCount or audioCount, and the
 * waiting popup is dismissed by whichever side finishes second. For example, with 5 pages and 3
 * audio files the bar tops out at 8.
 */
package com.nordetor.mjxqyy.diandu;

import android.graphics.Bitmap;

import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;

public final class PageLoadListener implements BitmapCallback, LoginResultListener {
    public final dianduPagesFragment fragment;

    public PageLoadListener(dianduPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap b) {
        dianduPagesFragment df = fragment;
        // The adapter is refreshed on every bitmap, so each page appears as soon as it loads.
        df.adapter.notifyDataSetChanged();
        df.pagesLoaded++;
        df.progressBar.setProgress(df.pagesLoaded + df.audioLoaded);
        if (df.pagesLoaded >= df.pageCount) {
            df.imagesDone = true;
            // The null check keeps the popup from being dismissed twice, since the field is
            // cleared both here and in onDownloadComplete.
            if (df.audioDone && df.popupWindow != null) {
                df.popupWindow.dismiss();
                df.popupWindow = null;
            }
        }
    }

    @Override
    public void onDownloadComplete(String p) {
        dianduPagesFragment df = fragment;
        df.audioLoaded++;
        df.progressBar.setProgress(df.pagesLoaded + df.audioLoaded);
        if (df.audioLoaded >= df.audioCount) {
            df.audioDone = true;
            if (df.imagesDone && df.popupWindow != null) {
                df.popupWindow.dismiss();
                df.popupWindow = null;
            }
        }
    }

}
