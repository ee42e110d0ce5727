/*
 * Opens the current unit's first word in the WordBook when clicked, and does nothing if the unit's
 * word list is null or empty.
 */
package app.wordbook.listener;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;

import app.ads2.BookData;

import java.util.ArrayList;

public final class WordBookStartListener implements View.OnClickListener {
    public final WordBook wordBook;

    public WordBookStartListener(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {
        ArrayList<BookData> wordlist = MainApp.adManager.currentUnit.m_wordlist;
        if (wordlist == null || wordlist.size() <= 0) {
            return;
        }
        // Index 0 is passed as is, not adjusted for the current page.
        WordBook.openWord(wordBook,0);
    }
}
