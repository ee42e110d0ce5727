package com.nordetor.mjxqyy.utilitis;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import app.dispatch.TaskRunner;

import com.nordetor.mjxqyy.MainActivity;

import org.json.JSONArray;

import java.io.File;

/**
 * Base of every page: registers itself as the host's current page, so that MainActivity sees its
 * pageKey and popup and forwards the server's replies to onRequestResult.
 */
public class BaseFragment extends Fragment {
    public String pageKey = "";
    public MainActivity activity;
    public View rootView;
    public PopupWindow popupWindow;
    public NavController navController;
    /** true once the view is destroyed; delayed callbacks (timers, players) check it */
    public boolean destroyed;
    /** true while the page is paused (between onPause and onResume) */
    public boolean paused;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
        navController = activity.navController;
        activity.fragment = this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        destroyed = false;
        // the last-device check runs once per activity, after the first page is shown
        view.post(new TaskRunner(15, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        activity.fragment = this;
        activity.updateBuyMenuTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }

    /** Starts the icon's playing animation. */
    public static void playAnimation(ImageView icon) {
        if (icon.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) icon.getDrawable()).start();
    }

    /** Stops the icon's playing animation and shows it ready again. */
    public static void releaseImage(ImageView icon) {
        if (icon.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) icon.getDrawable()).stop();
        icon.setImageLevel(1);
    }

    /** A play icon whose tag names a file: ready (level 1) when the file is there, else level 0. */
    public static void resetPlayIcon(ImageView icon) {
        Object tag = icon.getTag();
        icon.setImageLevel(tag != null && new File(tag.toString()).exists() ? 1 : 0);
    }

    /** A play button whose tag names a file shows dimmed until the file is there. */
    public static void applyClickStyle(View button) {
        Object tag = button.getTag();
        button.setAlpha(tag != null && new File(tag.toString()).exists() ? 1f : 0.5f);
    }

    /** Reply of a request sent for this page; arrays is the payload. */
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
    }
}
