package com.nordetor.app.word;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of one tile of the word-unit grid (item_wordunit), filled by UnitListAdapter kind 11.
 */
public final class WordUnitHolder {
    public FrameLayout container;
    public ImageView unitIcon;
    public ImageView lockIcon;
    public TextView titleText;
    public TextView englishText;
    public TextView chineseText;
    public TextView freeText;
    public TextView doneCountText;
    public ProgressBar doneProgress;
    public TextView unitTypeText;
}
