package com.nordetor.mjxqyy.utilitis;

/**
 * Told when a waiting period ran out.
 */
public interface TimeoutListener {
    void onTimeout();
}
