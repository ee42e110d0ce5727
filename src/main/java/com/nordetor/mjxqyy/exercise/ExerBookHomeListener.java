/*
 * Handles the exercise book's home control. While the owner has a popup window open, the click is
 * ignored; otherwise it hides the keyboard and then navigates to the home destination.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class ExerBookHomeListener implements View.OnClickListener {
    public final exerBook owner;

    public ExerBookHomeListener(exerBook owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 点击首页, 直接切到首页Fragment
        if (this.owner.popupWindow != null) return;
        this.owner.activity.hideKeyboard();
        this.owner.activity.navController.navigate(R.id.id_home);
    }
}
