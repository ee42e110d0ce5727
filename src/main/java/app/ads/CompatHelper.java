/*
 * Wraps single framework calls in static helpers, so callers reach spinner theming, text layout
 * building, permission requests, transition clearing and the UI mode service through one class.
 */
package app.ads;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.widget.SpinnerAdapter;
import android.widget.ThemedSpinnerAdapter;

import androidx.appcompat.widget.h8m7e_2;

public abstract class CompatHelper {
    public static boolean isThemedAdapter(SpinnerAdapter adapter) {
        return adapter instanceof ThemedSpinnerAdapter;
    }

    public static void clearExitTransition(h8m7e_2 view) {
        view.setExitTransition(null);
    }

    /**
     * Takes the request code first, the reverse of the activity's own argument order; the result
     * returns to that activity's permission callback with this code.
     */
    public static void requestPermissions(int requestCode, Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    // Compat
    public static void setDropDownTheme(ThemedSpinnerAdapter adapter, Resources.Theme theme) {
        adapter.setDropDownViewTheme(theme);
    }

    // Compat
    public static Resources.Theme getDropDownTheme(ThemedSpinnerAdapter adapter) {
        return adapter.getDropDownViewTheme();
    }

    // Compat
    public static void setTextDirection(StaticLayout.Builder b, TextDirectionHeuristic textDir) {
        b.setTextDirection(textDir);
    }

    // Compat
    public static void setMaxLines(StaticLayout.Builder b, int maxLines) {
        b.setMaxLines(maxLines);
    }

    // Compat
    public static void clearEnterTransition(h8m7e_2 view) {
        view.setEnterTransition(null);
    }

    // Compat
    public static ThemedSpinnerAdapter asThemedAdapter(SpinnerAdapter adapter) {
        // Casts without checking, so a plain adapter throws ClassCastException; check
        // isThemedAdapter first.
        return (ThemedSpinnerAdapter) adapter;
    }

    public static Object getUiModeService(Context context) {
        // Returns Object rather than UiModeManager, so callers must cast, and the system may
        // return null when the service is unavailable.
        return context.getSystemService(UiModeManager.class);
    }

    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence text, int end, TextPaint paint, int wrapWidth) {
        // Always lays out from index 0 up to end, exclusive; setTextDirection and setMaxLines
        // configure the returned builder before it is built.
        return StaticLayout.Builder.obtain(text, 0, end, paint, wrapWidth);
    }


}
