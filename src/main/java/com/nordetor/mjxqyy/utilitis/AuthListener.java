package com.nordetor.mjxqyy.utilitis;

/**
 * Told which button closed a payment notice dialog: 1 = OK, 0 = cancel/close.
 */
public interface AuthListener {
    void onPayResult(int resultCode);
}
