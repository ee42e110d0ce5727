/*
 * Starts writing mode for the current page: when the word list is non-empty it sets settings.mode
 * to 2, moves StudyingIndex to the page's first word and navigates to the writing screen.
 */
package app.wordbook.listener;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.userdata.BookInfo;

import app.ads2.BookData;

import java.util.ArrayList;

public final class WordWriteClickListener implements View.OnClickListener {
    public final WordBook wordBook;

    public WordWriteClickListener(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {
        ArrayList<BookData> wordlist = MainApp.adManager.currentUnit.m_wordlist;
        if (wordlist == null || wordlist.size() <= 0) {
            return;
        }
        MainApp.settings.mode = 2;
        wordBook.activity.beforeBackNavigation();
        BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
        // Pages are 1-based with 20 words each, so page 1 maps to index 0 and page 2 to 20.
        unitInfo.StudyingIndex = (unitInfo.StudyingPage - 1) * 20;
        wordBook.activity.navController.navigate(R.id.id_wordwrite);
    }
}
