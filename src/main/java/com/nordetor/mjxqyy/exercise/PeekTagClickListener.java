/*
 * Replaces the 点击偷看 prompt on an exerType11 page with the String tag of the tapped view, and
 * restarts the page timer if one is set.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.CountDownTimer;
import android.view.View;

public final class PeekTagClickListener implements View.OnClickListener {
    public final exerType11 owner;

    public PeekTagClickListener(exerType11 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType11 owner = this.owner;
        // After the first reveal the label no longer matches, so repeat taps are ignored until it
        // shows 点击偷看 again.
        if (owner.hintText.getText().equals("点击偷看")) {
            String tagText = (String) view.getTag();
            owner.hintText.setText(tagText);
            CountDownTimer countDownTimer = owner.timer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.start();
            }
        }

    }
}
