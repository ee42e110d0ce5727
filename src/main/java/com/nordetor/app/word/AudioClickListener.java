package com.nordetor.app.word;

import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * Button tied to mode 1.
 */
public final class AudioClickListener implements View.OnClickListener {

    public final WordList list;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;

    public AudioClickListener(WordList list, Button btn1, Button btn2, Button btn3, Button btn4) {
        this.list = list;
        this.firstButton = btn1;
        this.secondButton = btn2;
        this.thirdButton = btn3;
        this.fourthButton = btn4;
    }

    @Override
    public void onClick(View v) {
        // Once mode 1 is active, a tap starts at the first word. The first tap only switches to
        // mode 1 and gives the second button the primary background.
        if (MainApp.settings.mode == 1) {
            WordList.navigateToMode(list, 0);
        } else {
            MainApp.settings.mode = 1;
            firstButton.setBackgroundResource(R.drawable.ic_button_accent);
            secondButton.setBackgroundResource(R.drawable.ic_button_primary);
            thirdButton.setBackgroundResource(R.drawable.ic_button_accent);
            fourthButton.setBackgroundResource(R.drawable.ic_button_accent);
        }
    }

}
