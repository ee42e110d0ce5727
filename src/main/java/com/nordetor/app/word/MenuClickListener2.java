/*
 * Lists the unit's words in a popup menu anchored on the tapped button, and opens the card of the
 * word chosen.
 */
package com.nordetor.app.word;

import android.view.View;
import android.widget.PopupMenu;

import app.ads2.BookData;

import com.nordetor.mjxqyy.R;

/**
 * Menu button of the word card: a menu of the unit's words; picking one opens its card.
 */
public final class MenuClickListener2 implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public final WordMain main;

    public MenuClickListener2(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        // Without a loaded word list the tap does nothing.
        if (main.wordList == null) {
            return;
        }
        main.activity.beforeBackNavigation();
        PopupMenu menu = new PopupMenu(main.activity, v);
        for (int i = 0; i < main.wordList.size(); i++) {
            // The index serves as both item id and order, so the first word is listed first with
            // id 0.
            menu.getMenu().add(0, i, i, ((BookData) main.wordList.get(i)).word);
        }
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        // The id is copied into StudyingIndex, then the word card page is opened again; returning
        // true consumes the click.
        main.unitInfo.StudyingIndex = item.getItemId();
        main.activity.navController.navigate(R.id.id_wordmain);
        return true;
    }
}
