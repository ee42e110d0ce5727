package com.nordetor.mjxqyy.words;

import android.view.View;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

/** Steps shared by the word tests: the ways the program itself joins the word pages. */
final class Words {
    private Words() {
    }

    static <T extends View> T view(MainActivity main, int id) {
        return main.fragment.rootView.findViewById(id);
    }

    /** Home tile 单词学习 -> the unit grid, filled from the server (100). */
    static AdapterView<?> openUnits(MainActivity main) {
        AppHost.openTile(main, "单词学习");
        AdapterView<?> grid = view(main, R.id.gvUnitlist);
        AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0 && main.fragment.popupWindow == null);
        return grid;
    }

    /** Taps an item of the list/grid the page shows (its own item listener). */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** Units -> the first (free) unit's word list, its words loaded (110) and downloaded. */
    static AdapterView<?> openWordList(MainActivity main) {
        AdapterView<?> grid = openUnits(main);
        tapItem(grid, 0);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordlist && main.fragment.isResumed());
        AdapterView<?> list = view(main, R.id.lvWords);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && main.fragment.popupWindow == null);
        return list;
    }

    /** On the word list: selects a mode button and taps it again to start at the first word. */
    static void startMode(MainActivity main, int button, int destination) {
        View b = view(main, button);
        b.performClick();
        if (main.navController.getCurrentDestination().getId() != destination)
            AppHost.tapTo(main, b, destination);
        else
            AppHost.waitFor(() -> main.fragment.isResumed());
    }
}
