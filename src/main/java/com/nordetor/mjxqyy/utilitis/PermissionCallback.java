package com.nordetor.mjxqyy.utilitis;

/**
 * Receives the answer to BaseActivity.requestPermission.
 */
public interface PermissionCallback {
    void onPermissionResult(int[] grantResults, int requestCode);
}
