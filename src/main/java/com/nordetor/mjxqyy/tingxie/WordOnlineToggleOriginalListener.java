/*
 * Flips the owner's active flag and the button label together between "看原文" and "关原文", keeping
 * label and flag in step. wordAdapter is then notified so visible rows redraw with the new flag;
 * with no adapter yet, only the flag and label change.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

public final class WordOnlineToggleOriginalListener implements View.OnClickListener {
    public final DtWordOnline owner;
    public final Button button;

    public WordOnlineToggleOriginalListener(DtWordOnline dtWordOnline, Button button) {
        this.owner = dtWordOnline;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.button.getText().toString().equals("看原文")) {
            this.button.setText("关原文");
            this.owner.active = true;
        } else {
            this.button.setText("看原文");
            this.owner.active = false;
        }
        BaseAdapter baseAdapter = this.owner.wordAdapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
