/*
 * Dismisses the ResourceDownloader's dialog on a click, and does nothing if that dialog is no
 * longer showing.
 */
package com.nordetor.mjxqyy.utilitis;

import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final ResourceDownloader downloader;

    public DismissDialogClickListener(ResourceDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onClick(View v) {
        if (downloader.dialog.isShowing()) {
            downloader.dialog.dismiss();
        }
    }
}
