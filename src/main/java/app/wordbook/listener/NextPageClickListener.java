package app.wordbook.listener;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class NextPageClickListener implements View.OnClickListener {
    public final WordBook wordBook;

    public NextPageClickListener(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {

        BookInfo.UnitInfo unit = MainApp.adManager.currentUnit;

        // The page is incremented and refreshed only while the next page stays within
        // pageCount for the unit's word count.
        if (unit.StudyingPage + 1 <= WordBook.pageCount(unit.wordcount)) {
            unit.StudyingPage++;
            wordBook.loadWords();
        }
    }
}
