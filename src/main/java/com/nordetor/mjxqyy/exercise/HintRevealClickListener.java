/*
 * Reveals the current answer on the exerType1 screen when its hint placeholder is clicked,
 * counting the use in both hintCount and revealCount and restarting the timer.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintRevealClickListener implements View.OnClickListener {
    public final exerType1 owner;

    public HintRevealClickListener(exerType1 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.hintText.getText().equals("点击提示")) {
            owner.hintCount++;
            owner.revealCount++;
            
            String text = owner.currentItem.answer;
            String revealedText = text;
            // indexOf gives -1 when there is no '^', so substring(0) shows the whole answer;
            // "ab^cd" shows "cd". An empty or null answer is shown as it is.
            if (!TextUtils.isEmpty(text)) {
                // Show only the part after the '^' separator
                revealedText = text.substring(text.indexOf("^") + 1);
            }
            
            owner.hintText.setText(revealedText);
            owner.timer.cancel();
            owner.timer.start();
        }
    }
}
