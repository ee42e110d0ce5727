package com.nordetor.app.word;

import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * Button tied to mode 3.
 */
public final class ReadClickListener implements View.OnClickListener {

    public final WordList list;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;

    public ReadClickListener(WordList list, Button btn1, Button btn2, Button btn3, Button btn4) {
        this.list = list;
        this.firstButton = btn1;
        this.secondButton = btn2;
        this.thirdButton = btn3;
        this.fourthButton = btn4;
    }

    @Override
    public void onClick(View v) {
        // Once mode 3 is active, a tap starts at the first word. The first tap only switches
        // to mode 3 and gives this button the primary background.
        if (MainApp.settings.mode == 3) {
            WordList.navigateToMode(list, 0);
        } else {
            MainApp.settings.mode = 3;
            firstButton.setBackgroundResource(R.drawable.ic_button_accent);
            secondButton.setBackgroundResource(R.drawable.ic_button_accent);
            thirdButton.setBackgroundResource(R.drawable.ic_button_accent);
            fourthButton.setBackgroundResource(R.drawable.ic_button_primary);
        }
    }

}
