/*
 * Resets the dictionary search on tap by emptying its input field and hiding both the clear button
 * and the split view.
 */
package com.nordetor.app.home;

import android.view.View;

public final class ClearSearchListener implements View.OnClickListener {
    public final Dictionary dictionary;

    public ClearSearchListener(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onClick(View v) {
        this.dictionary.inputEdit.setText("");
        this.dictionary.clearButton.setVisibility(View.GONE);
        this.dictionary.splitView.setVisibility(View.GONE);
    }
}
