/*
 * Adapts three kinds of page source to a ViewPager. Kind 0 reads pageViews from a trackFragment,
 * kind 1 a plain list of Views, and any other kind bannerViews from a HomeFragment. Every method
 * switches on kind and casts pal, so the fragment passed to the first constructor must match its
 * kind, or getCount fails with a ClassCastException. Each page object is the View itself, added to
 * the container on instantiate and removed by position on destroy.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nordetor.app.home.HomeFragment;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {
    public final int kind;
    public final Object pal;

    public ViewPagerAdapter(BaseFragment pal, int kind) {
        this.kind = kind;
        this.pal = pal;
    }

    public ViewPagerAdapter(ArrayList list) {
        // This constructor fixes kind at 1. The list's elements must be Views, since
        // instantiateItem and destroyItem cast them.
        this.kind = 1;
        this.pal = list;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
        // All kinds compare by identity, which works because instantiateItem returns the same View
        // it adds.
        return switch (kind) {
            case 0 -> arg0 == arg1;
            case 1 -> arg0 == arg1;
            default -> arg0 == arg1;
        };
    }

    @Override
    public final int getCount() {
        return switch (kind) {
            case 0 -> ((trackFragment)pal).pageViews.size();
            case 1 -> ((ArrayList)pal).size();
            default -> ((HomeFragment)pal).bannerViews.size();
        };
    }

    @Override
    public final Object instantiateItem(@NonNull ViewGroup vp, int position) {
        switch (kind) {
            case 0: {
                trackFragment obj = (trackFragment)pal;
                vp.addView(obj.pageViews.get(position));
                return obj.pageViews.get(position);
            }
            case 1: {
                List list = (ArrayList)pal;
                vp.addView((View) list.get(position));
                return list.get(position);
            }
            default: {
                HomeFragment hf = (HomeFragment)pal;
                vp.addView(hf.bannerViews.get(position));
                return hf.bannerViews.get(position);
            }
        }
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup vp, int position, @NonNull Object object) {
        switch (kind) {
            case 0: {
                trackFragment obj = (trackFragment)pal;
                // The view is found again by position in the current list rather than taken from
                // the object argument, so the list must not be reordered while its pages are live.
                vp.removeView(obj.pageViews.get(position));
                break;
            }
            case 1: {
                vp.removeView((View) ((ArrayList)pal).get(position));
                break;
            }
            default: {
                HomeFragment hf = (HomeFragment)pal;
                vp.removeView(hf.bannerViews.get(position));
                break;
            }
        }
    }
}
