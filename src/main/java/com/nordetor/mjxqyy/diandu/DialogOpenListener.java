/*
 * Opens a TextSettingsDialog when clicked, seeding it from the fragment's activity, speed, text
 * mode and original-sound setting, then sizes the dialog's window and shows it as a non-cancelable
 * dialog.
 */
package com.nordetor.mjxqyy.diandu;

import android.app.Dialog;
import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;

import app.callbacks.CallbackRouter;

public final class DialogOpenListener implements View.OnClickListener {

    public final trackFragment fragment;

    public DialogOpenListener(trackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        trackFragment context = this.fragment;
        // A new dialog is built on every click, so it always starts from the fragment's values at
        // the moment of the click.
        TextSettingsDialog dialog = new TextSettingsDialog(
                context.activity, new CallbackRouter(23, this), context.speed, context.showTextMode, context.originalSound);
        Dialog window = dialog.dialog;
        // Nothing is shown when the dialog or its window is missing; otherwise the content view is
        // put on the window before it is sized and shown.
        if (window != null && window.getWindow() != null) {
            window.getWindow().setContentView(dialog.contentView);
            // Width is 88% of MainApp.screenWidth, truncated toward zero (e.g. 1000 gives 880).
            // Height -2 is WRAP_CONTENT.
            window.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), -2);
            // The back key does not dismiss it.
            window.setCancelable(false);
            window.show();
        }
    }
}
