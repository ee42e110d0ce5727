/*
 * Base of every activity. onCreate registers it in MainApp.activeActivities by class name, creates
 * the MediaPlayer and redirects to SplashActivity when app state is missing. Server replies enter
 * through onResult, which parses the JSON envelope, shows a toast on a parse failure or a nonzero
 * status, and otherwise passes funcid, nonce, payload and message to onRequestResult for
 * subclasses. Back presses and up navigation both ask handleBackNavigation first. Permission
 * requests call back at once when everything is already granted; otherwise the callback waits in a
 * SparseArray keyed by request code.
 */
package com.nordetor.mjxqyy.utilitis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.application.MainApp;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of every activity: parses the server's replies into onRequestResult, holds the current
 * page, the navigation controller and the shared player, and plays the short feedback sounds.
 */
public class BaseActivity extends AppCompatActivity implements ResultCallback {
    public BaseFragment fragment;
    public NavController navController;
    /** False when the process was restarted without the book state; the start is then redone. */
    public boolean isReady;
    public boolean hasStarted;
    public MediaPlayer mediaPlayer;
    /**
     * Keyed by request code; each entry is removed when its result arrives.
     */
    public final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();
    /**
     * Created on the first playTone and released in onDestroy.
     */
    public ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second instance of the same class replaces the first entry. onDestroy removes the
        // entry only while it is still this instance, so destroying the older one leaves the newer
        // one registered.
        MainApp.activeActivities.put(getClass().getName(), this);
        mediaPlayer = new MediaPlayer();
        // Advert and SplashActivity are exempt, so the start screens themselves are never
        // redirected.
        isReady = MainApp.adManager != null || this instanceof Advert || this instanceof SplashActivity;
        if (!isReady) {
            startActivity(new Intent(this, SplashActivity.class));
            // A subclass's onCreate still runs after super returns; isReady tells it that the
            // state is missing.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (MainApp.activeActivities.get(getClass().getName()) == this)
            MainApp.activeActivities.remove(getClass().getName());
        mediaPlayer.release();
        if (toneGenerator != null)
            toneGenerator.release();
        super.onDestroy();
    }

    /** Returns true when the press was handled; the base handles none. */
    public boolean handleBackNavigation() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackNavigation())
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Default up navigation runs only when handleBackNavigation returns false.
        return handleBackNavigation() || super.onSupportNavigateUp();
    }

    /** Runs before every page change. */
    public void beforeBackNavigation() {
        hideKeyboard();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Reply of a request, by its funcid; arrays is the payload. */
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
    }

    @Override
    public void onResult(ApiResponse response) {
        // The reply is [status, message, funcid, nonce, payload]; status 0 is success.
        JSONArray reply;
        try {
            reply = new JSONArray(response.body);
        } catch (JSONException e) {
            Toast.makeText(this, "网络错误：" + response.message, Toast.LENGTH_SHORT).show();
            return;
        }
        // A missing or non-numeric status reads as -1 and fails; the toast shows index 1.
        if (reply.optInt(0, -1) != 0) {
            Toast.makeText(this, reply.optString(1), Toast.LENGTH_SHORT).show();
            return;
        }
        // optJSONArray gives null when the payload is absent or not an array, so overrides must
        // accept a null arrays.
        onRequestResult(reply.optInt(2), reply.optString(3), reply.optJSONArray(4), reply.optString(1));
    }

    @Override
    public void onCancel() {
    }

    public void requestPermission(int code, PermissionCallback callback, String... permissions) {
        int[] grants = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            grants[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            all &= grants[i] == PackageManager.PERMISSION_GRANTED;
        }
        // With no system dialog the callback runs at once with the current grants. An empty
        // permission list also lands here, with an empty array.
        if (all) {
            callback.onPermissionResult(grants, code);
        } else {
            permissionCallbacks.put(code, callback);
            ActivityCompat.requestPermissions(this, permissions, code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removed before the call, so each callback runs once; an unknown code yields null and is
        // ignored.
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        permissionCallbacks.remove(requestCode);
        if (callback != null)
            callback.onPermissionResult(grantResults, requestCode);
    }

    public void playTone(int tone) {
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        // Each feedback tone lasts 150 ms.
        toneGenerator.startTone(tone, 150);
    }

    public void playClick() {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void playCorrect() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public void playWrong() {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    public void playWin() {
        playTone(ToneGenerator.TONE_CDMA_CONFIRM);
    }

    public void stopAudio() {
        // Stopped only while playing.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (toneGenerator != null)
            toneGenerator.stopTone();
    }

    /** The nag for an unpaid book, at the pace MainApp keeps. */
    public void showInterstitialAd() {
        MainApp.instance.maybeShowAd(this, 1);
    }

    /** Usage record of a page and what was done there. */
    public void reportPage(String page, String action) {
        // Writes only to the log, under the tag "usage".
        Log.i("usage", page + ": " + action);
    }
}
