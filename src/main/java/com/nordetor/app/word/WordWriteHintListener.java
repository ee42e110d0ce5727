/*
 * Shows the answer on the writing screen while the hint label still reads 点此偷看, counting each
 * reveal in hintCount and restarting the animator.
 */
package com.nordetor.app.word;

import android.view.View;

public final class WordWriteHintListener implements View.OnClickListener {

    public final WordWrite write;

    public WordWriteHintListener(WordWrite write) {
        this.write = write;
    }

    @Override
    public void onClick(View view) {
        if (write.hintView.getText().equals("点此偷看")) {
            write.hintCount++;
            write.hintView.setText(write.unitProgress.answerText);
            // Cancelling first makes start replay the animation from the beginning.
            write.animator.cancel();
            write.animator.start();
        }
    }

}
