package com.nordetor.mjxqyy.utilitis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * new ImageLoadTask(callback).executeOnExecutor(executor, url, path): fetches url into path when
 * the file is not there yet, decodes it and hands the bitmap (null on failure) to the callback.
 */
public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    public final BitmapCallback callback;

    public ImageLoadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (params.length < 2) {
            return null;
        }
        String path = params[1];
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            if (!DownloadTask.fetch(params[0], path)) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }
}
