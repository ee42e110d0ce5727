/*
 * Plain holder for one list row's icon, title and subtitle views; it has no behaviour.
 */
package com.nordetor.mjxqyy.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView icon;
    public TextView subtitleView;
    public TextView titleView;
}
