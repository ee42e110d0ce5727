/*
 * Plain holder for one list item's container layout and title view.
 */
package prineRio;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViews {

    public LinearLayout containerLayout;
    public TextView titleView;
}
