package com.nordetor.app.word;

import android.text.TextUtils;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import java.io.IOException;

/**
 * Recite-mode auto-play of the word card, run every 100 ms on WordMain.autoPlayHandler: plays
 * audioFilePath and audioPath alternately autoNextRepeat times, waiting autoNextInterval seconds
 * between plays, then moves to the next word. playStep != 0 pauses it; autoPlayProgress counts the
 * plays.
 */
public final class AutoPlayRunnable implements Runnable {
    public final WordMain main;
    // Whether the wait after a play has started, the time waited (ms), and the first run.
    public boolean waiting;
    public int waited;
    public boolean first = true;

    public AutoPlayRunnable(WordMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        if (main.getActivity() == null || main.autoPlayHandler == null || main.autoPlayTask == null) {
            return;
        }
        if (main.playStep != 0) {
            main.autoPlayHandler.postDelayed(this, 100L);
            return;
        }
        boolean next = true;
        if (main.mediaPlayer != null) {
            if (!main.mediaPlayer.isPlaying()) {
                if (waiting) {
                    waited += 100;
                } else {
                    waiting = true;
                    waited = 0;
                }
                if (!first && main.autoPlayProgress >= MainApp.settings.autoNextRepeat) {
                    next = waited >= MainApp.settings.autoNextInterval * 1000;
                } else {
                    if (first || waited >= MainApp.settings.autoNextInterval * 1000) {
                        // Plays alternate between the two audios; a missing one is replaced by
                        // the other.
                        String path;
                        if (main.autoPlayProgress % 2 == 0 ? TextUtils.isEmpty(main.audioFilePath)
                                : !TextUtils.isEmpty(main.audioPath)) {
                            path = main.audioPath;
                        } else {
                            path = main.audioFilePath;
                        }
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                main.mediaPlayer.reset();
                                main.mediaPlayer.setDataSource(path);
                                main.mediaPlayer.prepare();
                                main.mediaPlayer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        main.autoPlayProgress++;
                        waiting = false;
                    }
                    next = false;
                }
            } else {
                waiting = false;
                next = false;
            }
        }
        if (next) {
            main.autoPlayHandler.removeCallbacks(this);
            main.autoPlayTask = null;
            if (main.unitInfo.StudyingIndex < main.wordList.size() - 1) {
                main.unitInfo.StudyingIndex++;
                main.activity.navController.navigate(R.id.id_wordmain);
            }
        } else {
            first = false;
            main.autoPlayHandler.postDelayed(this, 100L);
        }
    }
}
