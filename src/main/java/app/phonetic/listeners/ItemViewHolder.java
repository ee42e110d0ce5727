/*
 * Holds a row's icon, phonetic text and title views for reuse.
 */
package app.phonetic.listeners;

import android.widget.ImageView;
import android.widget.TextView;

/** 条目视图持有者 */
public final class ItemViewHolder {
    public ImageView icon;
    public TextView phonetic;
    public TextView title;
}
