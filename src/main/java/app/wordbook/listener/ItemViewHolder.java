/*
 * Plain holder for one list row's container, two icons and two text views.
 */
package app.wordbook.listener;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public LinearLayout container;
    public ImageView icon;
    public ImageView statusIcon;
    public TextView title;
    public TextView subtitle;
}
