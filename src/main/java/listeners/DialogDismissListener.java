/*
 * Click handler that dismisses the dialog in the holder's primary slot, only while it is showing,
 * without reporting any result.
 */
package listeners;

import android.app.Dialog;
import android.view.View;

import VeldaLix.MultiTypeHolder;

public final class DialogDismissListener implements View.OnClickListener {

    public final MultiTypeHolder holder;

    public DialogDismissListener(MultiTypeHolder art) {
        holder = art;
    }

    @Override
    public void onClick(View v) {
        if (((Dialog) holder.primary).isShowing()) {
            ((Dialog) holder.primary).dismiss();
        }
    }
}
