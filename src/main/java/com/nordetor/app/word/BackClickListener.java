package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;

/**
 * Back button of the word list: back to the unit grid, but not while the word data is loading.
 */
public final class BackClickListener implements View.OnClickListener {
    public final WordList page;

    public BackClickListener(WordList page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.popupWindow != null) {
            return;
        }
        page.activity.beforeBackNavigation();
        page.activity.navController.navigate(R.id.id_wordunit);
    }
}
