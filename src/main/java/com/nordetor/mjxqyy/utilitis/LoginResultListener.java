package com.nordetor.mjxqyy.utilitis;

/**
 * Receives the local path of a file a DownloadTask fetched (on failure an error text instead, which
 * differs from the path asked for), on the main thread.
 */
public interface LoginResultListener {
    void onDownloadComplete(String path);
}
