package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

/**
 * Previous and next buttons of the word card. In recite mode (3) the previous button pauses and
 * resumes the auto-play, and "结束" on the last word goes back to the list; in the other modes
 * next goes on to follow-reading.
 */
public final class NavClickListener implements View.OnClickListener {
    public final WordMain main;

    public NavClickListener(WordMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (v == main.prevButton) {
            if (MainApp.settings.mode == 3) {
                // The labels are the ones WordMain sets: "暂停" while auto-play runs.
                if (main.prevButton.getText().toString().equals("暂停")) {
                    main.playStep = 1;
                    main.prevButton.setText("继续");
                    return;
                }
                if (main.prevButton.getText().toString().equals("继续")) {
                    main.playStep = 0;
                    main.prevButton.setText("暂停");
                    return;
                }
            }
            if (main.unitInfo.StudyingIndex <= 0) {
                return;
            }
            main.activity.beforeBackNavigation();
            main.unitInfo.StudyingIndex--;
            main.activity.navController.navigate(R.id.id_wordmain);
        } else if (v == main.nextButton) {
            if (MainApp.settings.mode != 3) {
                main.activity.beforeBackNavigation();
                main.activity.navController.navigate(R.id.id_wordread);
                return;
            }
            if (main.nextButton.getText().toString().equals("结束")) {
                main.activity.beforeBackNavigation();
                main.activity.navController.navigate(main.unitInfo._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
                return;
            }
            if (main.unitInfo.StudyingIndex >= main.wordList.size() - 1) {
                return;
            }
            main.activity.beforeBackNavigation();
            main.unitInfo.StudyingIndex++;
            main.activity.navController.navigate(R.id.id_wordmain);
        }
    }
}
