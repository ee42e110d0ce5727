package com.nordetor.app.home;

/**
 * Runnables posted by the home screen.
 */
public final class DialogCallbacks {

    /**
     * Turns the home banner to its next page every 5 seconds, wrapping after the last of count
     * pages, and posts itself again.
     */
    public static final class BannerRunnable implements Runnable {
        public final int count;
        public final int kind;
        public final HomeFragment fragment;

        public BannerRunnable(int count, int kind, HomeFragment fragment) {
            this.count = count;
            this.kind = kind;
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            if (fragment.bannerPager == null || fragment.handler == null || count <= 0)
                return;
            fragment.bannerPager.setCurrentItem((fragment.bannerPager.getCurrentItem() + 1) % count);
            fragment.handler.postDelayed(this, 5000);
        }
    }
}
