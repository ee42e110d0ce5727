/*
 * Reveals the current item's answer while the hint label still reads "点击提示". Each use is counted
 * in hintCount and attempts, and the owner's timer restarts.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.TextUtils;
import android.view.View;

public final class ExerciseHintClickListener implements View.OnClickListener {
    public final exerType4 owner;

    public ExerciseHintClickListener(exerType4 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.hintText.getText().equals("点击提示")) {
            owner.hintCount++;
            owner.attempts++;
            String hint = owner.currentItem.answer;
            // An empty answer leaves the label unchanged, so every further click counts again.
            // Once the answer is shown, later clicks do nothing.
            if (!TextUtils.isEmpty(hint)) {
                owner.hintText.setText(hint);
            }
            owner.timer.cancel();
            owner.timer.start();
        }
    }
}
