/*
 * Builds the unit picker from the chapter list held by MainApp.adManager and opens it as a
 * single-choice dialog. When the user picks a unit, onClick records the chosen unit and its
 * position in that shared manager, and the word-list screen then reads them.
 */
package com.nordetor.app.word;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import java.util.ArrayList;

import app.ads.BeforeMainDialog;

/**
 * Menu of the word list: a list of the book's word units; picking one opens its word list
 * (a locked unit shows the purchase dialog instead).
 */
public final class ReadAloudTask implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList<BookInfo.UnitInfo> units;

    public ReadAloudTask(MainActivity activity) {
        this.activity = activity;
        // This holds the same list object as the manager's chapters, so the dialog rows and the
        // indexes in onClick refer to the same entries.
        this.units = MainApp.adManager.chapters;
    }

    public void start() {
        // If there are no units, no dialog opens and taps on the menu do nothing.
        if (units == null || units.size() == 0) {
            return;
        }
        String[] names = new String[units.size()];
        for (int i = 0; i < units.size(); i++) {
            names[i] = units.get(i).fullName;
        }
        new AlertDialog.Builder(activity).setItems(names, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row index matches the unit index because start() builds the names in list order.
        BookInfo.UnitInfo unit = units.get(which);
        // A unit whose userType is 0 or below stops here, and currentUnit is left as it was.
        if (unit.userType <= 0) {
            new BeforeMainDialog(activity).show();
            return;
        }
        MainApp.adManager.currentUnit = unit;
        // The chosen index is saved as given. For example, picking the third row stores 2.
        MainApp.adManager.lineSpacing = which;
        activity.navController.navigate(R.id.id_wordlist);
    }
}
