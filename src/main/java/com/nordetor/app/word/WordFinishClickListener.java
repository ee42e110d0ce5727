/*
 * Handles the finish page's two buttons by checking which view was clicked and what its label
 * currently reads. The previous button goes home or to the unit list. The next button either
 * advances to the following chapter's word list or goes home.
 */
package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;
import app.ads.BeforeMainDialog;

public final class WordFinishClickListener implements View.OnClickListener {
    public final WordFinish page;
    public WordFinishClickListener(WordFinish page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        if (v == page.prevButton) {
            page.activity.beforeBackNavigation();
            if (page.prevButton.getText().equals("返回首页")) {
                page.activity.navController.navigate(R.id.id_home);
            } else {
                page.activity.navController.navigate(R.id.id_wordunit);
            }
        } else if (v == page.nextButton) {
            if (page.nextButton.getText().equals("下一单元")) {
                // Only moves on when a following chapter exists: with five chapters and
                // lineSpacing at 3, index 4 is fetched; at 4, nothing happens.
                if (MainApp.adManager.chapters != null && MainApp.adManager.lineSpacing < MainApp.adManager.chapters.size() - 1) {
                    UnitInfo unit = MainApp.adManager.chapters.get(MainApp.adManager.lineSpacing + 1);
                    if (unit != null) {
                        // A userType of 0 or less blocks the move with a dialog. Otherwise the
                        // index and current unit are updated before navigating, so the word list
                        // opens on the new unit.
                        if (unit.userType <= 0) {
                            BeforeMainDialog dialog = new BeforeMainDialog(page.activity);
                            dialog.show();
                        } else {
                            page.activity.beforeBackNavigation();
                            MainApp.adManager.lineSpacing++;
                            MainApp.adManager.currentUnit = unit;
                            page.activity.navController.navigate(R.id.id_wordlist);
                        }
                    }
                }
            } else if (page.nextButton.getText().equals("返回首页")) {
                page.activity.navController.navigate(R.id.id_home);
            }
        }
    }
}
