/*
 * Builds a fresh popup menu of the unit's words on each tap, anchored on the tapped button, and
 * handles the pick itself.
 */
package com.nordetor.app.word;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.ads2.BookData;

import com.nordetor.mjxqyy.R;

/**
 * Menu button of the unit-finished page: a menu of the unit's words; picking one opens its card.
 */
public final class MenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final WordFinish page;

    public MenuClickListener(WordFinish page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.wordList == null) {
            return;
        }
        page.activity.beforeBackNavigation();
        PopupMenu menu = new PopupMenu(page.activity, v);
        // Each item's id and order are its index in wordList, so the chosen id is the word's
        // position; the third word, for example, has id 2.
        for (int i = 0; i < page.wordList.size(); i++) {
            menu.getMenu().add(0, i, i, ((BookData) page.wordList.get(i)).word);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The picked index is stored in the unit before the word card is opened; returning true
        // marks the click handled.
        page.unitInfo.StudyingIndex = item.getItemId();
        page.activity.navController.navigate(R.id.id_wordmain);
        return true;
    }
}
