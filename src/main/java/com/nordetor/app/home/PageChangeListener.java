package com.nordetor.app.home;

import androidx.viewpager.widget.ViewPager;

import app.ads2.ChapterGroup;
import app.dispatch.TaskRunner;

import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.utilitis.PagerIndicator;

/**
 * Page listener of three pagers, chosen by kind: 0 moves the PagerIndicator it holds (market app
 * screenshots), 1 moves the home banner's indicator, 2 turns the page of a picture book (hbMain).
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final int kind;
    public final Object target;

    public PageChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Makes page the current page of the picture book: its title and count are shown and its
     * first line plays once the page has settled. The page left behind stops playing.
     */
    public final void setPage(int page) {
        hbMain book = (hbMain) target;
        if (book.bookPages != null && book.currentPage != page && book.currentPage >= 0
                && book.currentPage < book.bookPages.size()) {
            ChapterGroup left = (ChapterGroup) book.bookPages.get(book.currentPage);
            if (left != null && left.adapter != null)
                left.adapter.release();
        }
        book.currentPage = page;
        if (book.bookPages == null || page < 0 || page >= book.bookPages.size())
            return;
        ChapterGroup group = (ChapterGroup) book.bookPages.get(page);
        if (book.titleView != null && group != null)
            book.titleView.setText(group.groupName + "  " + (page + 1) + "/" + book.bookPages.size());
        if (book.viewPager != null)
            book.viewPager.postDelayed(new TaskRunner(20, book), 500);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        switch (kind) {
            case 0: {
                PagerIndicator indicator = (PagerIndicator) target;
                indicator.position = position;
                indicator.invalidate();
                break;
            }
            case 1: {
                HomeFragment fragment = (HomeFragment) target;
                if (fragment.bannerIndicator != null) {
                    fragment.bannerIndicator.position = position;
                    fragment.bannerIndicator.invalidate();
                }
                break;
            }
            default:
                setPage(position);
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
