package com.nordetor.mjxqyy.countdown;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.mjxqyy.view.ColumnView;

/**
 * The views of one unit row of AbdcUnit (layout item_abdcunit), kept as the row's tag.
 */
public final class AbdcUnitHolder {
    public FrameLayout container;
    public TextView unitNameText;
    public TextView unitIndexText;
    public TextView unitTitleText;
    public TextView unitCnText;
    public TextView freeText;
    public ImageView selectIcon;
    public ColumnView wordInfoChart;
    public TextView wordInfoText;
    public TextView unitTypeText;
}
