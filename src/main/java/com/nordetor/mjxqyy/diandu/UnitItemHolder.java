/*
 * Plain holder for the views of one unit row: title, subtitle, free label, lock and square icons,
 * and container.
 */
package com.nordetor.mjxqyy.diandu;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UnitItemHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView freeLabel;
    public ImageView lockIcon;
    public ImageView squareIcon;
    public LinearLayout container;
}
