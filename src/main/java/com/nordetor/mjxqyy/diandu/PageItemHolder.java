/*
 * Plain holder for the thumbnail and label views of one page item.
 */
package com.nordetor.mjxqyy.diandu;

import android.widget.ImageView;
import android.widget.TextView;

public final class PageItemHolder {
    public ImageView thumb;
    public TextView label;
}
