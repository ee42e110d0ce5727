package display;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Brightness of one activity's window (the full-screen player's drag gesture); the system setting
 * itself is never changed.
 */
public final class BrightnessHelper {
    private BrightnessHelper() {
    }

    /** level is 0..255 like the system setting "screen_brightness"; below 0 follows the system. */
    public static void setBrightness(Activity activity, int level) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (level < 0) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            params.screenBrightness = Math.max(1, Math.min(255, level)) / 255f;
        }
        activity.getWindow().setAttributes(params);
    }

    /** Gives the window back the system brightness (level, read before any change). */
    public static void restoreBrightness(Activity activity, int level) {
        setBrightness(activity, -1);
    }
}
