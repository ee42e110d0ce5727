package adapter;

import android.view.View;

import com.nordetor.mjxqyy.letter.LetterMain;

/**
 * Passes the tap to the activity's beforeBackNavigation. The view itself is not used.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final LetterMain letter;

    public RetryClickListener(LetterMain letter) {
        this.letter = letter;
    }

    @Override
    public void onClick(View v) {
        letter.activity.beforeBackNavigation();
    }
}
