/*
 * Back handler for the type-15 exercise screen. It hides the keyboard, then goes to the finish
 * screen when the unit's m_Exerstate is nonzero, and otherwise picks the book or the start screen
 * by unit id.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class ExerType15NavListener implements View.OnClickListener {
    public final exerType15 owner;

    public ExerType15NavListener(exerType15 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerType15 ex = this.owner;
        ex.activity.hideKeyboard();
        BookInfo.UnitInfo ui = ex.unitInfo;
        // The start screen's finish listener sets this state to 1, and the init listener resets it
        // to 0.
        if (ui.m_Exerstate != 0) {
            ex.activity.navController.navigate(R.id.id_exerfinish);
        } else {
            // unit -400 goes back to the exercise book
            if (ui._id == -400) {
                ex.activity.navController.navigate(R.id.id_exerbook);
            } else {
                ex.activity.navController.navigate(R.id.id_exerstart);
            }
        }
    }
}
