/*
 * On click, goes to the book-selection destination when the stored user id is positive. A zero or
 * negative id instead shows a long toast asking the user to reopen the app, then exits the app.
 */
package com.nordetor.app.home;

import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class SelectBookClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public SelectBookClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        if (MainApp.settings.userId > 0) {
            fragment.activity.navController.navigate(R.id.id_selectBook);
        } else {
            Toast.makeText(fragment.activity, "用户信息丢失，请重新打开App。", Toast.LENGTH_LONG).show();
            MainApp.exitApp();
        }
    }
}
