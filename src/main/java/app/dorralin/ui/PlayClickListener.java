package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordList;

import appstate.ApiCodes;

/**
 * Game button of the picture-book word list: opens the matching game (hbGameLink) with the
 * book's words.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final hbWordList wordList;

    public PlayClickListener(hbWordList wordList) {
        this.wordList = wordList;
    }

    @Override
    public void onClick(View v) {
        if (wordList.words == null || wordList.words.size() == 0) {
            return;
        }
        wordList.activity.playClick();
        ApiCodes.bookWords = wordList.words;
        wordList.activity.navController.navigate(R.id.id_huibengamelink);
    }
}
