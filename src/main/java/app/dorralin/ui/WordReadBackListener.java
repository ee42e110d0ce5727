package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordRead;

/**
 * Back button of the picture-book word reading: back to the word card.
 */
public final class WordReadBackListener implements View.OnClickListener {
    public final hbWordRead wordRead;

    public WordReadBackListener(hbWordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        wordRead.activity.playClick();
        wordRead.activity.navController.navigate(R.id.id_huibenwordmain);
    }
}
