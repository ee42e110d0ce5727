/*
 * Runnable whose kind decides how, or whether, the app shuts down when it runs.
 */
package app.ads;

import android.os.Process;

import com.nordetor.mjxqyy.application.MainApp;

public final class ExitRunnable implements Runnable {
    public final int kind;

    public ExitRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2 kill this process at once, kind 1 does nothing, and any other value goes
        // through MainApp.exitApp.
        switch (this.kind) {
            case 0:
                Process.killProcess(Process.myPid());
                return;
            case 1:
                return;
            case 2:
                Process.killProcess(Process.myPid());
                return;
            default:
                MainApp.exitApp();

        }
    }

    private final void doNothing() {
    }

}
