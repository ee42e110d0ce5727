/*
 * Opens VideoSettingsDialog with videoMain's current text mode, original-sound, continue-reading
 * and on-complete settings, after switching the button's top icon to ic_settings_dis.
 */
package com.nordetor.player.video;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.home.HomeImageCallback;

public final class SettingsIconClickListener implements View.OnClickListener {
    public final videoMain main;
    public final Button button;
    public SettingsIconClickListener(videoMain main, Button button) {
        this.main = main;
        this.button = button;
    }
    @Override
    public void onClick(View v) {
        videoMain main = this.main;
        Drawable icon = main.getResources().getDrawable(R.drawable.ic_settings_dis);
        this.button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        // Changes made in the dialog come back through a HomeImageCallback with code 7 that wraps
        // this listener. The dialog is built with main.activity as its context.
        VideoSettingsDialog dialog = new VideoSettingsDialog(
            main.activity,
            new HomeImageCallback(7, this),
            main.textMode,
            main.originalSound,
            main.readTextContinue,
            main.onCompleteMode
        );
        dialog.show();
    }
}
