package com.nordetor.app.word;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of the unit word list (item_wordlist), filled by MultiTypeListAdapter kind 3.
 */
public final class WordListViewHolder {
    public ImageView playButton;
    public TextView wordView;
    public TextView meaningView;
    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView wordImage;
}
