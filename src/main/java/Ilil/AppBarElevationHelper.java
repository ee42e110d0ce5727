/*
 * Builds and installs a state list animator that animates an app bar's elevation between zero and
 * a given value, based on whether the bar is enabled, liftable and lifted.
 */
package Ilil;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;

import com.google.android.material.appbar.AppBarLayout;
import com.nordetor.mjxqyy.R;

public abstract class AppBarElevationHelper {
    public static final int[] stateListAnimatorAttrs = {android.R.attr.stateListAnimator};

    public static void applyElevationAnimation(AppBarLayout appBarLayout, float f) {
        int integer = appBarLayout.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
        StateListAnimator stateListAnimator = new StateListAnimator();
        // States are matched in the order they were added and the first match wins, so an enabled,
        // liftable bar that is not lifted animates to 0.
        stateListAnimator.addState(new int[]{android.R.attr.enabled, R.attr.state_liftable, -R.attr.state_lifted}, ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration(integer));
        // Any other enabled state animates to f.
        stateListAnimator.addState(new int[]{android.R.attr.enabled}, ObjectAnimator.ofFloat(appBarLayout, "elevation", f).setDuration(integer));
        // The empty state set matches whatever is left, so a disabled bar drops to 0 at once.
        stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration(0L));
        appBarLayout.setStateListAnimator(stateListAnimator);
    }
}
