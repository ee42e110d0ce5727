/*
 * Plain holder for the image and text views of one list row, with no behaviour of its own.
 */
package com.nordetor.player.video;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {
    public ImageView thumbnail;
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView duration;
    public TextView status;
}
