/*
 * Keeps a final reference to the main activity inside a drawer listener that overrides no
 * callbacks.
 */
package app.ads;

import com.nordetor.mjxqyy.MainActivity;

import androidx.drawerlayout.widget.DrawerLayout;

public final class ActivityHolder extends DrawerLayout.SimpleDrawerListener {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
