/*
 * Plain holder for the views of a paged screen: two side buttons, title and subtitle, a pager with
 * its indicator, and a more button.
 */
package com.nordetor.app.home;

import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nordetor.mjxqyy.utilitis.PagerIndicator;

public final class HomeViews {
    public Button leftButton;
    public Button rightButton;
    public TextView subtitleView;
    public TextView titleView;
    public ViewPager pager;
    public PagerIndicator pagerIndicator;
    public Button moreButton;
}
