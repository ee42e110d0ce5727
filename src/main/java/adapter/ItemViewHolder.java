/*
 * Groups one row's layout, image and text views; each field starts null.
 */
package adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {

    public LinearLayout container;
    public ImageView icon;
    public TextView title;
}
