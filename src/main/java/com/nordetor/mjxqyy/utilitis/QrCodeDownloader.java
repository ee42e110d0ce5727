package com.nordetor.mjxqyy.utilitis;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Fetches the app's QR code picture (img_appqcode.jpg) into qrFile and shows it in imageView;
 * the view stays hidden when the download fails or the page is gone.
 */
public final class QrCodeDownloader implements LoginResultListener {
    public final BaseFragment fragment;
    public final File qrFile;
    public final ImageView imageView;

    public QrCodeDownloader(BaseFragment fragment, File qrFile, ImageView imageView) {
        this.fragment = fragment;
        this.qrFile = qrFile;
        this.imageView = imageView;
    }

    public void start() {
        String url = "https://downloads.example/v3/Ufiles/download?filename=" + qrFile.getName();
        new DownloadTask(0, this).executeOnExecutor(HttpPostTask.cachedExecutor, url, qrFile.getPath());
    }

    @Override
    public void onDownloadComplete(String path) {
        if (!qrFile.getPath().equals(path) || !qrFile.exists() || fragment.getActivity() == null) {
            return;
        }
        imageView.setImageURI(Uri.fromFile(qrFile));
        imageView.setVisibility(View.VISIBLE);
    }
}
