package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;

/**
 * Back button of the word card: to the word book for its unit (-100), otherwise to the word list.
 */
public final class BackClickListener3 implements View.OnClickListener {
    public final WordMain main;

    public BackClickListener3(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.activity.beforeBackNavigation();
        main.activity.navController.navigate(main.unitInfo._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
    }
}
