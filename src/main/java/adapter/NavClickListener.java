/*
 * Acts on the previous button according to its label. "返回" navigates to the id_letterwords
 * destination, "上一个" shows the letter at currentIndex - 1, and any other label does nothing.
 */
package adapter;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.letter.LetterMain;

public final class NavClickListener implements View.OnClickListener {
    public final LetterMain letter;

    public NavClickListener(LetterMain letter) {
        this.letter = letter;
    }

    @Override
    public void onClick(View v) {
        LetterMain letterMain = letter;

        if (letterMain.prevButton.getText().toString().equals("返回")) {
            letterMain.activity.navController.navigate(R.id.id_letterwords);
            return;
        }
        if (letterMain.prevButton.getText().toString().equals("上一个")) {
            letterMain.showLetter(letterMain.currentIndex - 1);
        }
    }
}
