package com.nordetor.app.home;

import android.view.View;

import com.nordetor.mjxqyy.R;

/**
 * The games shortcut of the home toolbar: opens the game home page.
 */
public final class LoginState implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public LoginState(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.activity.beforeBackNavigation();
        this.homeFragment.activity.navController.navigate(R.id.id_gamehome);
    }
}
