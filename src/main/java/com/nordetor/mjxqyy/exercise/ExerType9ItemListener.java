/*
 * Forwards a click on a type-9 option to the host's selectOption, passing the bound slot's index
 * as it is read at click time.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

public final class ExerType9ItemListener implements View.OnClickListener {
    public final exerType9 host;
    public final BlankSlot slot;

    public ExerType9ItemListener(exerType9 host, BlankSlot slot) {
        this.host = host;
        this.slot = slot;
    }

    @Override
    public void onClick(View v) {
        int n = this.slot.index;
        this.host.selectOption(n);
    }
}
