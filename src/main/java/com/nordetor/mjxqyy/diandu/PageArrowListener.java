/*
 * Keeps a trackFragment's page header in step with its ViewPager. When a page is selected, the
 * page record at the same index in the current unit's m_pagelist decides the done icon beside the
 * title. The position decides whether the previous and next arrows show. m_pagelist must have an
 * entry for every index in owner.pageViews, in the same order.
 */
package com.nordetor.mjxqyy.diandu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import app.ads2.StatementArgs;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

public final class PageArrowListener implements ViewPager.OnPageChangeListener {
    public final trackFragment owner;
    public final ImageView prevArrow;
    public final ImageView nextArrow;

    public PageArrowListener(trackFragment owner, ImageView prevArrow, ImageView nextArrow) {
        this.owner = owner;
        this.prevArrow = prevArrow;
        this.nextArrow = nextArrow;
    }

    /**
     * Scroll offsets and scroll state are ignored; only the final selection updates the header.
     */
    @Override
    public final void onPageScrolled(int position, float pixelOffset, int pixelOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        StatementArgs currentPageInfo = MainApp.adManager.currentUnit.m_pagelist.get(position);
        String fullPath = owner.pagesDir + "/" + currentPageInfo.fileName;
        File file = new File(fullPath);
        // The icon is updated only when the page's file under pagesDir exists and is non-empty.
        // Otherwise the title keeps whatever icon the previous page set.
        if (file.exists() && file.isFile() && file.length() > 0) {
            Drawable drawable;
            // done 0 selects ic_done_u and any other value selects ic_done_d. The drawable gets
            // explicit 16dp bounds because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, needs bounds to draw it.
            if (currentPageInfo.done == 0) drawable = owner.activity.getDrawable(R.drawable.ic_done_u);
            else drawable = owner.activity.getDrawable(R.drawable.ic_done_d);
            if (drawable != null) {
                int wh = owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                drawable.setBounds(0, 0, wh, wh);
            }
            owner.titleView.setCompoundDrawables(drawable, null, null, null);
            owner.titleView.setCompoundDrawablePadding(owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
        }

        // The arrows are hidden at the first and last index, so a one-page unit shows neither
        // arrow.
        if (position == 0) prevArrow.setVisibility(View.GONE);
        else prevArrow.setVisibility(View.VISIBLE);
        if (position == owner.pageViews.size() - 1) nextArrow.setVisibility(View.GONE);
        else nextArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

}
