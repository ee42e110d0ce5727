/*
 * Bundles a frame container, a row layout and six text views of one row, exposed as plain fields
 * for direct assignment.
 */
package com.nordetor.mjxqyy.tingxie;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PaperViewHolder {
    public FrameLayout container;
    public LinearLayout row;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView text5;
    public TextView text6;
}
