/*
 * Handles the back and action buttons of the writing screen. Back lowers the studying index, but
 * not below zero, and reopens either the writing screen (settings mode 2) or the word screen. The
 * action button saves progress and then branches on its label.
 */
package com.nordetor.app.word;

import android.view.View;
import android.widget.Button;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class WordWriteClickListener implements View.OnClickListener {

    public final WordWrite write;

    public WordWriteClickListener(WordWrite write) {
        this.write = write;
    }

    @Override
    public void onClick(View v) {
        final Button prevButton = write.prevButton;
        final BookInfo.UnitInfo unitInfo = write.unitInfo;
        if (v == prevButton) {
            write.fragment.hideProgress();
            if (unitInfo.StudyingIndex > 0)
                unitInfo.StudyingIndex--;
            // In mode 2 each word is shown on the writing screen itself, so that screen is the
            // destination.
            if (MainApp.settings.mode == 2)
                write.fragment.navController.navigate(R.id.id_wordwrite);
            else
                write.fragment.navController.navigate(R.id.id_wordmain);
        } else if (v == write.actionButton) {
            write.fragment.hideProgress();
            switch (write.actionButton.getText().toString()) {
                case "下一个":
                    WordWrite.saveProgress(write);
                    unitInfo.StudyingIndex++;
                    if (MainApp.settings.mode == 2)
                        write.fragment.navController.navigate(R.id.id_wordwrite);
                    else
                        write.fragment.navController.navigate(R.id.id_wordmain);
                    break;
                case "继续":
                    WordWrite.saveProgress(write);
                    // With no exercise items, 继续 only saves progress and stays put. Otherwise the
                    // first item's type picks exercise screen 1 or 2, and any other type navigates
                    // nowhere.
                    if (write.unitProgress.items.size() > 0) {
                        write.unitProgress.currentIndex = 0;
                        int type = write.unitProgress.items.get(0).type;
                        switch (type) {
                            case 1:
                                write.fragment.navController.navigate(R.id.id_wordexercise1);
                                break;
                            case 2:
                                write.fragment.navController.navigate(R.id.id_wordexercise2);
                                break;
                        }
                    }
                    break;
                case "结束":
                    WordWrite.saveProgress(write);
                    // A unit id of -100 returns to the word book instead of the finish screen.
                    if (unitInfo._id == -100) {
                        write.fragment.navController.navigate(R.id.id_wordbook);
                    } else
                        write.fragment.navController.navigate(R.id.id_wordfinish);
                    break;
            }
        }
    }

}
