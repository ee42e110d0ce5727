/*
 * Opens the word-screen settings when tapped: hides the keyboard, builds a MenuDialog preset to
 * the screen's letterSound and animateWord values, then sizes and shows its window.
 */
package com.nordetor.mjxqyy.countdown;

import android.view.View;
import android.widget.LinearLayout;

import com.nordetor.mjxqyy.application.MainApp;

/** AbdcMain menu icon: opens the settings dialog with the current letter-sound / animation values. */
public final class MenuClickListener implements View.OnClickListener {
    public final AbdcMain main;

    public MenuClickListener(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.activity.hideKeyboard();
        MenuDialog menuDialog = new MenuDialog(main.activity, main.letterSound, main.animateWord);
        // Without a window the dialog is never shown.
        if (menuDialog.dialog.getWindow() != null) {
            menuDialog.dialog.getWindow().setContentView(menuDialog.contentView);
            menuDialog.dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the dialog's OK or Cancel button can close it, since both dismiss it.
            menuDialog.dialog.setCancelable(false);
            menuDialog.dialog.show();
        }
    }
}
