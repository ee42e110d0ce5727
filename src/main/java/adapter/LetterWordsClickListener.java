/*
 * Click handler that runs the activity's beforeBackNavigation step and then navigates to
 * id_letterwords; the step is called first so it acts before the screen is left.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.letter.LetterMain;

public final class LetterWordsClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public LetterWordsClickListener(LetterMain letterMain) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        letterMain.activity.beforeBackNavigation();
        letterMain.activity.navController.navigate(R.id.id_letterwords);
    }
}
