/*
 * Flips the owner's started flag and the button's label together between "看原文" and "关原文", so the
 * label matches the flag after each click. The owner's adapter is then notified so visible rows
 * redraw with the new flag; with no adapter yet, only the flag and label change.
 */
package com.nordetor.mjxqyy.tingxie;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

public final class TextOnlineToggleOriginalListener implements View.OnClickListener {
    public final DtTextOnline owner;
    public final Button button;

    public TextOnlineToggleOriginalListener(DtTextOnline dtTextOnline, Button button) {
        this.owner = dtTextOnline;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.button.getText().toString().equals("看原文")) {
            this.button.setText("关原文");
            this.owner.started = true;
        } else {
            this.button.setText("看原文");
            this.owner.started = false;
        }
        BaseAdapter baseAdapter = this.owner.adapter;
        if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
