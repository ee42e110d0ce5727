package com.nordetor.mjxqyy.exercise;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one unit row of exerUnit (layout item_exerunit), kept as the row's tag.
 */
public final class ExerUnitHolder {
    public FrameLayout container;
    public TextView unitNameText;
    public TextView unitIndexText;
    public TextView unitTitleText;
    public TextView unitCnText;
    public TextView freeText;
    public ImageView doneIcon;
    public TextView doneText;
    public TextView unitTypeText;
}
