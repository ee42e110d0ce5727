package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;

/**
 * Back button of the unit-finished page: to the word list, or to the word book for its unit (-100).
 */
public final class BackClickListener2 implements View.OnClickListener {
    public final WordFinish page;

    public BackClickListener2(WordFinish page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.activity.beforeBackNavigation();
        page.activity.navController.navigate(page.unitInfo._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
    }
}
