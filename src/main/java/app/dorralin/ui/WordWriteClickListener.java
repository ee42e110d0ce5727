/*
 * Handles clicks on hbWordWrite's back and action buttons, and both run beforeBackNavigation
 * before navigating. The back button moves the shared ApiCodes.wordIndex back by one, never below
 * 0, and returns to id_huibenwordmain. The action button branches on its current label text: one
 * label saves and opens the word list, and the other saves, advances wordIndex and reopens
 * id_huibenwordmain.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;

import appstate.ApiCodes;

/**
 * Handles the back and action buttons of the word write page.
 */
public final class WordWriteClickListener implements View.OnClickListener {
    public final hbWordWrite wordWrite;

    /**
     * Constructor.
     *
     * @param wordWrite hbWordWrite instance
     */
    public WordWriteClickListener(hbWordWrite wordWrite) {
        this.wordWrite = wordWrite;
    }

    @Override
    public void onClick(View v) {
        if (v == wordWrite.backButton) {
            wordWrite.activity.beforeBackNavigation();
            // e.g. wordIndex 2 becomes 1, while 0 stays 0.
            if (ApiCodes.wordIndex > 0) {
                ApiCodes.wordIndex--;
            }
            wordWrite.activity.navController.navigate(R.id.id_huibenwordmain);
        } else if (v == wordWrite.actionButton) {
            wordWrite.activity.beforeBackNavigation();
            String actionTag = wordWrite.actionButton.getText().toString();
            // Label text that matches neither case only runs beforeBackNavigation, with no save or
            // navigation.
            switch (actionTag) {
            case "结束":
                hbWordWrite.saveResult(wordWrite);
                wordWrite.activity.navController.navigate(R.id.id_huibenwordlist);
                break;
            case "下一个":
                hbWordWrite.saveResult(wordWrite);
                // saveResult runs before the increment, so the result is recorded for the word
                // just finished.
                ApiCodes.wordIndex++;
                wordWrite.activity.navController.navigate(R.id.id_huibenwordmain);
                break;
            }
        }
    }
}
