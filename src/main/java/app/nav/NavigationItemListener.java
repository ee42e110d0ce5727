package app.nav;

import android.view.MenuItem;

/**
 * A callback to be invoked when nav item clicked.
 */
public interface NavigationItemListener {

    /**
     * Called when nav item clicked.
     */
    boolean onNavigationItemSelected(MenuItem item);
}
