/*
 * Reacts to changes of a system setting by re-laying out the navigation bar placeholder view of
 * each ImmersionBar in the shared list. onChange reads the setting through the application's
 * content resolver and treats 0 as a visible bar. For each bar it either hides the view, or sizes
 * it and pins it to the bottom or end edge. It then reapplies the content padding through
 * setPadding. The application and immersionBars fields must be assigned before a change arrives,
 * or onChange returns without touching any view.
 */
package com.gyf.immersionbar;

import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nordetor.mjxqyy.R;

import java.util.ArrayList;

/**
 * Watches the "navigationbar_is_min" system setting and re-lays out the
 * navigation bar view of every registered bar when it changes.
 */
public final class NavigationBarObserver extends ContentObserver {

    /**
     * Supplies the content resolver; while it is null, onChange returns at once.
     */
    public Application application;

    /**
     * Bars updated on each change; null or empty makes onChange return before reading the setting.
     */
    public ArrayList<ImmersionBar> immersionBars;

    public static final int DEFAULT_FLAG;

    public Boolean isNavBarMin;

    public NavigationBarObserver(Handler handler) {
        super(handler);
    }

    static {
        DEFAULT_FLAG = 0;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean hasNavigationBar = false;
        Context context = application;
        if (context == null || context.getContentResolver() == null) {
            return;
        }
        if (immersionBars != null && !immersionBars.isEmpty()) {
        } else {
            return;
        }
        // A missing setting defaults to 0, which the loop below treats as a visible navigation
        // bar.
        int navigationBarIsMin = Settings.System.getInt(application.getContentResolver(), "navigationbar_is_min", 0);
        for (ImmersionBar immersionBar : immersionBars) {
            hasNavigationBar = navigationBarIsMin == 0;
            View navigationBarView = immersionBar.decorView.findViewById(R.id.immersion_navigation_bar_view);
            if (navigationBarView != null) {
                // Rebuilt on every change so the size and the bottom-or-side placement match the
                // screen as it is now.
                immersionBar.navBarInfo = new AppInfo(immersionBar.application);
                int tempNavigationBarHeight = 0;
                int tempNavigationBarWidth = 0;
                immersionBar.contentView.getPaddingBottom();
                immersionBar.contentView.getPaddingRight();
                // A hidden bar leaves both temp sizes at 0, so setPadding reserves no bottom or
                // right space.
                if (!hasNavigationBar) {
                    navigationBarView.setVisibility(View.GONE);
                    tempNavigationBarHeight = 0;
                    tempNavigationBarWidth = 0;
                } else {
                    navigationBarView.setVisibility(View.VISIBLE);
                    // The view is sized only when the content view does not fit system windows;
                    // otherwise the temp sizes stay 0 and no padding is reserved.
                    if (!ImmersionBar.isFitsSystemWindows(immersionBar.decorView.findViewById(android.R.id.content))) {
                        // A stored size of 0 is filled once from navBarInfo; a non-zero size set
                        // earlier is kept as is.
                        if (immersionBar.navBarHeight == 0) {
                            immersionBar.navBarHeight = immersionBar.navBarInfo.navBarHeight;
                        }
                        if (immersionBar.navBarWidth == 0) {
                            immersionBar.navBarWidth = immersionBar.navBarInfo.navBarWidth;
                        }
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) navigationBarView.getLayoutParams();
                        // A bottom bar reserves height with zero width, and a side bar at END
                        // reserves width with zero height. For example, a bottom bar with
                        // navBarHeight 126 ends in setPadding(top, 0, 126).
                        if (immersionBar.navBarInfo.hasNavBarAtBottom()) {
                            params.gravity = Gravity.BOTTOM;
                            params.height = immersionBar.navBarHeight;
                            tempNavigationBarHeight = immersionBar.navBarHeight;
                            tempNavigationBarWidth = 0;

                        } else {
                            params.gravity = Gravity.END;
                            params.width = immersionBar.navBarWidth;
                            tempNavigationBarHeight = 0;
                            tempNavigationBarWidth = immersionBar.navBarWidth;
                        }
                        navigationBarView.setLayoutParams(params);
                    }
                }
                // Top padding is passed back unchanged, with the right padding taken from the
                // width and the bottom padding from the height.
                immersionBar.setPadding(immersionBar.contentView.getPaddingTop(), tempNavigationBarWidth, tempNavigationBarHeight);
            }
        }
    }
}
