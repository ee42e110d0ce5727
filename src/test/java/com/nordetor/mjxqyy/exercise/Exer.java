package com.nordetor.mjxqyy.exercise;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

import org.robolectric.shadows.ShadowPopupMenu;

/** Test helpers of the exercise area: the way from home to a unit's items, taps and menus. */
final class Exer {
    private Exer() {
    }

    /** Home -> 同步练习 tile -> the unit list, loaded. */
    static ListView openUnits(MainActivity main) {
        AppHost.openTile(main, "同步练习");
        ListView list = main.fragment.rootView.findViewById(R.id.lvUnitlist);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && main.fragment.popupWindow == null);
        return list;
    }

    /** Taps row position of a list and waits for the page. */
    static void tapRow(MainActivity main, ListView list, int position, int destination) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == destination && main.fragment.isResumed());
    }

    /** From the start of the app to the loaded start page of the first unit (free, 14 items of every type). */
    static exerStart openStart(MainActivity main) {
        tapRow(main, openUnits(main), 0, R.id.id_exerstart);
        exerStart start = (exerStart) main.fragment;
        AppHost.waitFor(() -> start.startButton.isEnabled());
        return start;
    }

    /** Start -> the first item. */
    static void begin(MainActivity main) {
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.btStart), R.id.id_exertype1);
    }

    /** Picks entry index of the page's ivMenu popup and waits for destination. */
    static void menuTo(MainActivity main, int index, int destination) {
        main.fragment.rootView.findViewById(R.id.ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(index + 1);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == destination && main.fragment.isResumed());
    }

    /** The back key, once each page has loaded, until the home page shows. */
    static void backHome(MainActivity main) {
        while (!"HOME".equals(main.fragment.pageKey)) {
            Object page = main.fragment;
            // While a page's loading popup shows, back is held.
            AppHost.waitFor(() -> main.fragment.popupWindow == null);
            main.onBackPressed();
            AppHost.waitFor(() -> main.fragment != page && main.fragment.isResumed());
        }
    }

    /** Taps a view, then waits until the latest toast reads text. */
    static void tapForToast(View view, String text) {
        org.robolectric.shadows.ShadowToast.reset();
        view.performClick();
        AppHost.waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The first shown TextView under root whose text is text. */
    static android.widget.TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text))
            return (android.widget.TextView) root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * A finger pressing from's centre and lifting where the dragged copy (from's tag, which starts
     * over from) lies centred on to, as board receives it.
     */
    static void drag(View board, View from, View to) {
        View copy = (View) from.getTag();
        int[] a = new int[2], b = new int[2];
        from.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        float x1 = x0 + (b[0] + to.getWidth() / 2f) - (a[0] + copy.getWidth() / 2f);
        float y1 = y0 + (b[1] + to.getHeight() / 2f) - (a[1] + copy.getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0)};
        for (MotionEvent e : events) {
            board.dispatchTouchEvent(e);
            e.recycle();
        }
        AppHost.waitFor(() -> true);
    }

    /** A finger's tap (down then up) on a view with a touch listener. */
    static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(MainActivity main, int id) {
        return (T) main.fragment.rootView.findViewById(id);
    }
}
