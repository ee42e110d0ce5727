/*
 * Plain holder of references to the views of one list row, kept in public mutable fields with no
 * methods of its own, so whoever fills it decides which fields are set.
 */
package com.nordetor.player.video;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView arrowIcon;
    public ImageView badgeIcon;
    public ImageView checkIcon;
    public ImageView lockIcon;
    public ImageView playIcon;
    public TextView sectionName;
    public LinearLayout sectionLayout;
    public TextView subName;
    public TextView statusText;
    // the views of a sentence row (item_video)
    public LinearLayout scoreLayout;
    public TextView englishView;
    public TextView chineseView;
    public TextView scoreView;
    /**
     * The five shield images are separate fields rather than an array, so code that sets them must
     * address each one by name.
     */
    public ImageView shield1;
    public ImageView shield2;
    public ImageView shield3;
    public ImageView shield4;
    public ImageView shield5;
}
