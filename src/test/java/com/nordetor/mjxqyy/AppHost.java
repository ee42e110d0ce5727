package com.nordetor.mjxqyy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.LocalServer;

/**
 * The host's part of a run: the local server, the app started from its launcher as Android does
 * (each started activity is created in turn), and the clock and looper turned while the app
 * waits for the server.
 */
public final class AppHost {
    public static LocalServer server;

    /** Starts the server once, points the app at it, and lets any media file play. */
    public static void setUp() {
        if (server == null)
            server = LocalServer.start(0);
        System.setProperty("mjxqyy.server", server.base());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Turns the main looper (and its clock by step ms) until cond holds or 20 s have passed. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the main looper without moving its clock until cond holds or 20 s have passed: for
     * work done by the app's own threads (recording, upload, scoring) that no app timer may cut. */
    public static void waitRealTime(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records a take whose PCM file is removed (storage cleared) before the pupil taps stop, and
     * waits for the recorder's thread to end: what that thread threw, or null. */
    public static Throwable recordWithoutItsFile(View record, File pcm) throws InterruptedException {
        record.performClick();
        waitFor(() -> pcm.length() > 0);
        if (!pcm.delete())
            throw new AssertionError("the take's file stayed");
        Thread recorder = AudioRecorder.instance.thread;
        Throwable[] thrown = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            record.performClick();
            recorder.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return thrown[0];
    }

    /** Turns the main looper until no request or download the app started (all run on
     * HttpPostTask.cachedExecutor) is running, and none has a result waiting to be delivered. */
    public static void waitForRequests() {
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) HttpPostTask.cachedExecutor;
        waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits until from has started another activity, and creates that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Stores a chosen book, as a pupil who picked it earlier has it. */
    public static void storeBook(int bookId) {
        MainApp.instance.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit().putInt("CurBook", bookId).commit();
    }

    /** Launches the launcher, accepts the first-start notice and follows the start to MainActivity. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            View ok = notice.findViewById(R.id.btOK);
            waitFor(ok::isEnabled);
            ok.performClick();
        }
        Advert advert = follow(splash, Advert.class);
        MainActivity main = follow(advert, MainActivity.class);
        waitFor(() -> main.fragment != null && main.fragment.isResumed());
        return main;
    }

    /** Taps the home grid's tile with the given title and waits for the page it opens. */
    public static void openTile(MainActivity main, String title) {
        AdapterView<?> grid = main.fragment.rootView.findViewById(R.id.gvFunctions);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (screenText(tile).startsWith(title + "\n")) {
                int before = main.navController.getCurrentDestination().getId();
                grid.performItemClick(tile, i, grid.getItemIdAtPosition(i));
                waitFor(() -> main.navController.getCurrentDestination().getId() != before && main.fragment.isResumed());
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Taps a view and waits until the current page is the given destination and resumed. */
    public static void tapTo(MainActivity main, View view, int destination) {
        view.performClick();
        waitFor(() -> main.navController.getCurrentDestination().getId() == destination && main.fragment.isResumed());
    }

    /** Every text the view tree shows, one per line, in layout order. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
