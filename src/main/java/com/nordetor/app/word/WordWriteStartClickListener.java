/*
 * Opens a WordListDialog for the writing fragment after hiding its progress indicator, and does
 * nothing until writeData has been set.
 */
package com.nordetor.app.word;

import android.view.View;

public final class WordWriteStartClickListener implements View.OnClickListener {

    public final WordWrite write;

    public WordWriteStartClickListener(WordWrite write) {
        this.write = write;
    }

    @Override
    public void onClick(View view) {
        if (write.writeData == null)
            return;
        write.fragment.hideProgress();
        new WordListDialog(write.fragment).show();
    }

}
