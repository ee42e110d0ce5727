/*
 * Shows the clicked view's tag text in place of the exerType14 peek placeholder; only the
 * placeholder text triggers it.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

public final class PeekHintClickListener implements View.OnClickListener {
    public final exerType14 owner;

    public PeekHintClickListener(exerType14 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.hintText.getText().equals("点击偷看")) {
            String hint = (String) v.getTag();
            owner.hintText.setText(hint);
            // The timer may be absent on this screen, so it is restarted only when present.
            if (owner.timer != null) {
                owner.timer.cancel();
                owner.timer.start();
            }
        }
    }
}
