package com.nordetor.mjxqyy.utilitis;

/**
 * Told when the user chose to leave the app.
 */
public interface ExitListener {
    void onExit();
}
