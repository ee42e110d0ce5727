package app.ads;

import com.nordetor.mjxqyy.MainActivity;

import widget.WidgetCallback;

/**
 * Keeps the MainActivity reachable for as long as this callback is referenced.
 */
public final class ActivityHolder implements WidgetCallback {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
