package com.nordetor.mjxqyy.utilitis;

/**
 * Told how the countdown notice (MultiHolder kind 3) was closed: OK (enabled after 8 s) gives
 * onDialogDismissed(), Cancel gives onExit().
 */
public interface DialogListener {
    void onDialogDismissed();

    void onExit();
}
