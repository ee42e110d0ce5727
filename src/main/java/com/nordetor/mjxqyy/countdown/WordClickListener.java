/*
 * Handles taps on the word page owned by AbdcMain, reading and changing that page's current word,
 * word list and index. The read and spell buttons open a full-width dialog. Any other button
 * regrades the word: it shifts one count between the matching unit's level tallies in
 * MainApp.adManager.units and posts the new level in the background without waiting for a reply.
 * It then moves to the next word, or, once the list is empty, returns to the unit list and shows a
 * congratulation popup.
 */
package com.nordetor.mjxqyy.countdown;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

/**
 * AbdcMain buttons: 读 opens ReadDialog, 拼 opens SpellDialog, the three level buttons (tag 1, 3
 * or 5) store the word's level on the server (setwordlevel, funcid 116), update the unit's level
 * counts and go on to the next word; a word set to level 5 leaves the list.
 */
public final class WordClickListener implements View.OnClickListener {
    /**
     * Page whose current word, list, index and buttons this listener reads and changes on each
     * tap.
     */
    public final AbdcMain main;

    public WordClickListener(AbdcMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        AbdcMain fg = this.main;
        // With no word shown, every button is ignored.
        if (fg.currentWord == null) {
            return;
        }
        if (v == fg.readButton) {
            ReadDialog readDialog = new ReadDialog(fg.activity, fg.currentWord);
            // The window can be null, and then no dialog is shown; otherwise the content is set
            // before the layout so it spans the full screen width, and back or outside taps cannot
            // dismiss it.
            if (readDialog.dialog.getWindow() != null) {
                readDialog.dialog.getWindow().setContentView(readDialog.dialogView);
                readDialog.dialog.getWindow().setLayout(MainApp.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                readDialog.dialog.setCancelable(false);
                readDialog.dialog.show();
            }
        } else if (v == fg.spellButton) {
            SpellDialog spellDialog = new SpellDialog(fg.activity, fg.currentWord);
            if (spellDialog.dialog.getWindow() != null) {
                spellDialog.dialog.getWindow().setContentView(spellDialog.dialogView);
                spellDialog.dialog.getWindow().setLayout(MainApp.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                spellDialog.dialog.setCancelable(false);
                spellDialog.dialog.show();
            }
        } else {
            // Any other view is treated as a level button, so its tag must hold an Integer (1, 3
            // or 5) for the unboxing cast to succeed.
            fg.activity.hideKeyboard();
            int level = (int) v.getTag();
            PlaybackEntry word = fg.currentWord;
            if (MainApp.adManager.units != null) {
                for (BookInfo.UnitInfo unitInfo : MainApp.adManager.units) {
                    // Only the unit whose _id equals the word's unitId is touched, and null
                    // entries are skipped.
                    if (unitInfo == null || unitInfo._id != word.unitId) {
                        continue;
                    }
                    // The old level's tally goes down before the new one goes up. Regrading a word
                    // from 1 to 5 moves one count from level1word to level3word, and choosing the
                    // same level leaves the counts unchanged.
                    if (word.level == 1) unitInfo.level1word--;
                    else if (word.level == 3) unitInfo.level2word--;
                    else if (word.level == 5) unitInfo.level3word--;
                    if (level == 1) unitInfo.level1word++;
                    else if (level == 3) unitInfo.level2word++;
                    else if (level == 5) unitInfo.level3word++;
                    break;
                }
            }
            // Must come after the tally loop, which reads the old level from word.level.
            word.level = level;

            // The request runs on a shared executor and is not awaited, so the local counts and
            // the list change whatever the server answers.
            HttpPostTask task = new HttpPostTask(fg.activity);
            HashMap<String, String> params = new HashMap<>();
            params.put("funcid", String.valueOf(116));
            params.put("unitid", String.valueOf(word.unitId));
            params.put("wordid", String.valueOf(word.id));
            params.put("wordlevel", String.valueOf(level));
            task.addCommonParams(params);
            task.requestMode = 1;
            task.url = "https://app.vendor.example/v3/abdc/setwordlevel";
            task.executeOnExecutor(HttpPostTask.cachedExecutor);

            int index = fg.currentIndex;
            // Removing the current word shifts the next one into its slot, and stepping index back
            // makes index + 1 land on it. For example, with four words at index 1, removal leaves
            // three, index becomes 0, and showWord(1) shows the former third word.
            if (level == 5) {
                fg.wordList.remove(index);
                index--;
            }
            if (fg.wordList.size() == 0) {
                fg.activity.navController.navigate(R.id.id_abdcunit);
                PopupWindow popup = new PopupWindow();
                // The popup is a square at 70% of the shorter screen side, e.g. 756 px on a 1080 x
                // 1920 screen.
                int size = (int) (Math.min(MainApp.screenWidth, MainApp.screenHeight) * 0.7);
                popup.setHeight(size);
                popup.setWidth(size);
                popup.setBackgroundDrawable(new ColorDrawable(fg.activity.getResources().getColor(R.color.colorWhite)));
                popup.setFocusable(true);
                View contentView = View.inflate(fg.activity, R.layout.popwindow_gifimg, null);
                ((TextView) contentView.findViewById(R.id.tvText)).setText("恭喜背完所有单词！");
                popup.setContentView(contentView);
                popup.showAtLocation(fg.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } else if (index < fg.wordList.size() - 1) {
                fg.showWord(index + 1);
            } else {
                fg.showWord(0);
            }
        }
    }
}
