package com.nordetor.mjxqyy.utilitis;

/**
 * Receives the outcome of one HttpPostTask on the main thread.
 */
public interface ResultCallback {
    void onResult(ApiResponse result);

    void onCancel();
}
