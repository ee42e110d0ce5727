/*
 * On tap, runs the activity's beforeBackNavigation step, makes the last-read unit the current unit
 * in MainApp.adManager, and navigates to R.id.id_exerbook.
 */
package com.nordetor.app.home;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class StartExerciseClickListener implements View.OnClickListener {
    public final HomeFragment homeFragment;

    public StartExerciseClickListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onClick(View view) {
        this.homeFragment.activity.beforeBackNavigation();
        // This is set before navigate, so currentUnit already equals lastReadUnit when navigation
        // starts.
        MainApp.adManager.currentUnit = MainApp.adManager.lastReadUnit;
        this.homeFragment.activity.navController.navigate(R.id.id_exerbook);
    }
}
