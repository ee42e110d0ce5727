/*
 * Click handler that works only while the holder's dialog is showing: it dismisses the dialog and
 * reports a false game result to the dispatcher in the tertiary slot.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

import app.main.ActionDispatcher;
import VeldaLix.MultiTypeHolder;

public  final class CancelDialogListener implements View.OnClickListener {

    public final MultiTypeHolder holder;

    public CancelDialogListener(MultiTypeHolder art) {
        holder = art;
    }

    @Override
    public void onClick(View v) {
        if (((Dialog) holder.primary).isShowing()) {
            ((Dialog) holder.primary).dismiss();
            ((ActionDispatcher) holder.tertiary).onGameResult(false);
        }
    }
}
