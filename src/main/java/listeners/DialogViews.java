/*
 * Groups a dialog's container layout with its title, subtitle and message views.
 */
package listeners;

import android.widget.FrameLayout;
import android.widget.TextView;

public final class DialogViews {
    public FrameLayout container;
    public TextView title;
    public TextView subtitle;
    public TextView message;
}
