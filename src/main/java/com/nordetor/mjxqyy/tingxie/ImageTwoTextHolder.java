/*
 * Bundles an icon view with title and subtitle text views for one row.
 */
package com.nordetor.mjxqyy.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTwoTextHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
}
