package com.nordetor.mjxqyy.utilitis;

/**
 * Receives the outcome of one HttpRequestTask on the main thread.
 */
public interface LongClickListener {
    void onResult(ExampleResult result);
}
