/*
 * Plain holder for one icon view and two text views, filled in by callers.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
}
