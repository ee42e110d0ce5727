package app.callbacks;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;

/**
 * Answers of confirm dialogs, by kind: 1 is the exit confirm of MainActivity (OK exits the app).
 */
public final class DialogCallback implements ConfirmDialog.DialogListener {
    public final int kind;

    public DialogCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onDialogResult(int resultCode, int requestCode) {
        if (kind == 1 && resultCode == 1)
            MainApp.exitApp();
    }
}
