/*
 * Replaces the exerType7 hint placeholder with the clicked view's tag text and restarts the
 * owner's timer.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

public final class HintClickListener implements View.OnClickListener {
    public final exerType7 owner;

    public HintClickListener(exerType7 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the placeholder is shown, so clicks after a hint is visible do nothing.
        if (owner.hintText.getText().equals("点击提示")) {
            String hint = (String) v.getTag();
            owner.hintText.setText(hint);
            owner.timer.cancel();
            owner.timer.start();
        }
    }
}
