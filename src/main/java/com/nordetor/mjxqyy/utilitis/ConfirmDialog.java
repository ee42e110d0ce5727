/*
 * Builds the whole dialog once in the constructor and only shows it in show(). Both buttons go
 * through close, which dismisses the dialog and then reports the result together with the stored
 * requestCode, so one listener can tell several dialogs apart. With a null listener the buttons
 * still dismiss the dialog but report nothing.
 */
package com.nordetor.mjxqyy.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * A title, a message, OK and Cancel (layout dialog_common). The DialogListener gets
 * onDialogResult(1, requestCode) for OK and onDialogResult(0, requestCode) for Cancel; without a
 * listener the dialog only informs and shows OK alone.
 */
public final class ConfirmDialog {
    public interface DialogListener {
        void onDialogResult(int resultCode, int requestCode);
    }

    public final Dialog dialog;
    public final View rootView;
    public final Button actionButton;
    public final Button cancelButton;
    public final int requestCode;
    public final DialogListener listener;

    public ConfirmDialog(Context context, String message, String title, int requestCode, DialogListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
        dialog = new Dialog(context, R.style.DialogTools);
        // Inflated without a parent, so the layout's own root size is not applied; show() sets the
        // window width instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) rootView.findViewById(R.id.tvMessage)).setText(message);
        actionButton = rootView.findViewById(R.id.btOK);
        cancelButton = rootView.findViewById(R.id.btCancel);
        // The close button and its spacer are always hidden, which leaves OK and, when there is a
        // listener, Cancel.
        rootView.findViewById(R.id.btClose).setVisibility(View.GONE);
        rootView.findViewById(R.id.spClose).setVisibility(View.GONE);
        // The Cancel button and its spacer are hidden together so that OK is not left beside an
        // empty gap.
        if (listener == null) {
            cancelButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.spCancel).setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });
    }

    private void close(int result) {
        // The dialog is dismissed before the listener runs.
        dialog.dismiss();
        if (listener != null) {
            listener.onDialogResult(result, requestCode);
        }
    }

    public void show() {
        // The content view is attached here on each show rather than in the constructor.
        dialog.setContentView(rootView);
        dialog.show();
        // Width is 88% of the screen and height -2 (wrap content); for example, a 1080 px screen
        // gives 950 px. When screenWidth is still 0 the theme's default size stays.
        Window window = dialog.getWindow();
        if (window != null && MainApp.screenWidth > 0) {
            window.setLayout((int) (0.88 * MainApp.screenWidth), -2);
        }
    }
}
