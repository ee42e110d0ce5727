/*
 * Groups one icon view and three text views of a row as plain public fields.
 */
package com.nordetor.mjxqyy.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTextHolder {
    public ImageView icon;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
}
