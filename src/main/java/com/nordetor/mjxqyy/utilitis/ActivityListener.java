package com.nordetor.mjxqyy.utilitis;

/**
 * Told when a download that DownloadTask.start() handed to the system download manager has
 * finished: the local file and the download id.
 */
public interface ActivityListener {
    void onDownloaded(String path, long downloadId);
}
