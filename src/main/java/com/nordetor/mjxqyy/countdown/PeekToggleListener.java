/*
 * Reveals the English word in a spell dialog's peek label only while it shows the prompt text,
 * then cancels and restarts the dialog's peek countdown so it runs again from the beginning.
 */
package com.nordetor.mjxqyy.countdown;

import android.view.View;

/** 拼写窗口：点击偷看 */
public final class PeekToggleListener implements View.OnClickListener {
    public final SpellDialog spellDialog;
    /** @param spellDialog 拼写窗口 */
    public PeekToggleListener(SpellDialog spellDialog) {this.spellDialog = spellDialog;}
    @Override
    public void onClick(View view) {
        SpellDialog dlg = this.spellDialog;
        if(dlg.spyText.getText().equals("点此偷看")){
            dlg.spyText.setText(dlg.wordInfo.english);
            dlg.peekCountdown.cancel();
            dlg.peekCountdown.start();
        }
    }
}
