package app.wordbook.listener;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.danci.WordBook;

public final class PreviousPageClickListener implements View.OnClickListener {
    public final WordBook wordBook;

    public PreviousPageClickListener(WordBook wordBook) {
        this.wordBook = wordBook;
    }

    @Override
    public void onClick(View view) {
        // The page is decremented and refreshed only while it is above 1, so the result stays 1
        // or more.
        if (MainApp.adManager.currentUnit.StudyingPage > 1) {
            MainApp.adManager.currentUnit.StudyingPage--;
            wordBook.loadWords();
        }
    }
}
