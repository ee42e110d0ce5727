package com.nordetor.app.home;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * The word-book shortcut of the home toolbar. The word book is the fixed unit nextUnit (-100),
 * made current before its page opens, as the word pages check for it on the way back.
 */
public final class WordBookClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public WordBookClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.activity.beforeBackNavigation();
        MainApp.adManager.currentUnit = MainApp.adManager.nextUnit;
        this.homeFragment.activity.navController.navigate(R.id.id_wordbook);
    }
}
