package listeners;

import android.app.Dialog;
import android.view.View;

import VeldaLix.MultiTypeHolder;

/**
 * Back button of the game tips dialog (MultiTypeHolder kind 26): closes it.
 */
public final class DialogTipsClickListener implements View.OnClickListener {
    public final MultiTypeHolder holder;

    public DialogTipsClickListener(MultiTypeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) holder.primary).dismiss();
    }
}
