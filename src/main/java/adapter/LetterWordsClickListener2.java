/*
 * Navigates to the letter unit destination on click, unless a popup window is open.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.letter.LetterWords;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

public final class LetterWordsClickListener2 implements View.OnClickListener {
    public final LetterWords words;

    public LetterWordsClickListener2(LetterWords words) {
        this.words = words;
    }

    @Override
    public void onClick(View view) {
        BaseFragment fragment = words;
        // While a popup window is showing, the click is ignored.
        if (fragment.popupWindow != null) {
            return;
        }

        // beforeBackNavigation runs before the navigate call.
        fragment.activity.beforeBackNavigation();
        fragment.activity.navController.navigate(R.id.id_letterunit);
    }
}
