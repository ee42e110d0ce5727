/*
 * On click, runs the hbWordList activity's beforeBackNavigation step and then navigates its nav
 * controller to the id_huibenmain destination.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordList;

/**
 * Navigation back listener for word list.
 */
public final class BookMainNavListener implements View.OnClickListener {
    public final hbWordList wordList;

    /**
     * Constructor.
     *
     * @param wordList hbWordList instance
     */
    public BookMainNavListener(hbWordList wordList) {
        this.wordList = wordList;
    }

    @Override
    public void onClick(View v) {
        // The pre-navigation step comes first, so it acts while the word list is still the current
        // destination.
        wordList.activity.beforeBackNavigation();
        wordList.activity.navController.navigate(R.id.id_huibenmain);
    }
}
