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
        // Acts only while the button still shows the prompt text. If the hint is empty, the text
        // stays and every tap keeps counting.
        if (owner.hintButton.getText().equals("点击提示")) {
            owner.hintCount++;
            owner.attempts++;
            String hint = owner.item.hint;
            if (!TextUtils.isEmpty(hint)) {
                owner.hintButton.setText(hint);
            }
            // Restarts the timer from its full duration.
            owner.timer.cancel();
            owner.timer.start();
        }
    }
}
