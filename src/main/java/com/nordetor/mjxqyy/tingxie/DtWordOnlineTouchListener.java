/*
 * Handles touches on the answer keyboard of a DtWordOnline screen, where the owner's wordText
 * shows each letter followed by a space and shows an unfilled letter as "_ ". kind 0 keys are
 * controls chosen by their button label (delete, clear, confirm), and other kinds are letter keys.
 * Both groups show a pressed background on ACTION_DOWN and restore it on release or cancel, and
 * they edit only on release. A fully correct confirm can also pause playback and schedule a
 * delayed task when the word list has a next item.
 */
package com.nordetor.mjxqyy.tingxie;

import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

import adapter.UnitListAdapter;
import app.dispatch.TaskRunner;

public final class DtWordOnlineTouchListener implements View.OnTouchListener {
    // 0: control buttons (delete / clear / confirm), otherwise: letter keys
    public final int kind;
    public final DtWordOnline owner;

    public DtWordOnlineTouchListener(DtWordOnline dtWordOnline, int i) {
        this.kind = i;
        this.owner = dtWordOnline;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        String substring;
        String str;
        int i = 0;
        switch (this.kind) {
            case 0:
                int action = motionEvent.getAction();
                DtWordOnline dtWordOnline = this.owner;
                // Action 0 is ACTION_DOWN. UP (1) and CANCEL (3) both restore the background, and
                // UP also runs a control button's action.
                if (action == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // Control keys need a current word: without one, the release returns false and
                    // leaves the touch unconsumed, after the background has already been restored.
                    if (dtWordOnline.currentWord != null) {
                        String charSequence = ((Button) view).getText().toString();
                        charSequence.getClass();
                        char c = 65535;
                        // Labels are matched by hash and then by equals; any other label leaves c
                        // at 65535, so no case runs and the method falls through to return true.
                        switch (charSequence.hashCode()) {
                            case 690244:
                                if (charSequence.equals("删除")) {
                                    c = 0;
                                    break;
                                }
                                break;
                            case 904469:
                                if (charSequence.equals("清空")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case 979180:
                                if (charSequence.equals("确定")) {
                                    c = 2;
                                    break;
                                }
                                break;
                        }
                        switch (c) {
                            case 0:
                                dtWordOnline.activity.playClick();
                                String charSequence2 = dtWordOnline.wordText.getText().toString();
                                // Delete reopens the letter before the first open slot, two
                                // characters at a time: "a b _ _ " has "_ " at 4, giving "a " + "_
                                // _ _ " = "a _ _ _ ". When the first slot is below 2 or absent,
                                // the last two characters are dropped and "_ " is appended, so "a
                                // b " becomes "a _ " and "_ _ " stays as it was.
                                int indexOf = charSequence2.indexOf("_ ");
                                if (indexOf >= 2) {
                                    substring = charSequence2.substring(0, indexOf - 2);
                                    str = "_ " + charSequence2.substring(indexOf);
                                } else {
                                    substring = charSequence2.substring(0, charSequence2.length() - 2);
                                    str = "_ ";
                                }
                                charSequence2 = substring + str;
                                dtWordOnline.wordText.setText(charSequence2);
                                return true;
                            case 1:
                                dtWordOnline.activity.playClick();
                                // Clear restores the owner's maskedWord text and discards every
                                // entered letter.
                                dtWordOnline.wordText.setText(dtWordOnline.maskedWord);
                                return true;
                            case 2:
                                dtWordOnline.activity.playClick();
                                // Confirm walks the target word rather than the entered text, so
                                // wordText must hold two characters for every target letter.
                                final String str2 = dtWordOnline.currentWord.word;
                                String charSequence3 = dtWordOnline.wordText.getText().toString();
                                SpannableString spannableString = new SpannableString(charSequence3);
                                boolean z = true;
                                // Each letter is shown followed by a space, so letters sit at even positions
                                while (i < str2.length()) {
                                    int i2 = i + 1;
                                    String substring2 = str2.substring(i, i2);
                                    String substring3 = charSequence3.substring(i * 2, i * 2 + 1);
                                    if (substring2.toLowerCase().equals(substring3.toLowerCase())) {
                                        // Each span covers a letter and its trailing space, from
                                        // i*2 to i*2+2, so letter 1 colours positions 2 and 3.
                                        // Matching ignores case.
                                        spannableString.setSpan(new ForegroundColorSpan(-16711936), i * 2, i2 * 2, 33);
                                    } else {
                                        spannableString.setSpan(new ForegroundColorSpan(-65536), i * 2, i2 * 2, 33);
                                        // A single mismatch clears z and blocks the automatic step
                                        // below.
                                        z = false;
                                    }
                                    i = i2;
                                }
                                dtWordOnline.wordText.setText(spannableString);
                                if (z) {
                                    UnitListAdapter unitListAdapter = dtWordOnline.wordAdapter;
                                    // The step runs only when every letter matched, the list is
                                    // loaded and the current word is not the last one: with 5
                                    // items, index 3 qualifies but index 4 does not.
                                    if (unitListAdapter != null && unitListAdapter.items != null && dtWordOnline.currentWord.index < unitListAdapter.items.size() - 1) {
                                        // pausePlayback runs before the label is set, so the
                                        // button shows "暂停" afterwards. A new Handler, kept on the
                                        // owner, then posts a TaskRunner holding this listener 800
                                        // ms later.
                                        DtWordOnline.pausePlayback(dtWordOnline);
                                        dtWordOnline.actionButton.setText("暂停");
                                        dtWordOnline.handler = new Handler();
                                        dtWordOnline.handler.postDelayed(new TaskRunner(14, this), 800L);
                                    }
                                }
                                return true;
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            default:
                int action2 = motionEvent.getAction();
                DtWordOnline dtWordOnline2 = this.owner;
                if (action2 == 0) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    String charSequence4 = dtWordOnline2.wordText.getText().toString();
                    // Letter key: the key text replaces only the "_" of the first "_ " and keeps
                    // its space, so "a _ _ " with key "b" becomes "a b _ ".
                    int indexOf2 = charSequence4.indexOf("_ ");
                    if (indexOf2 > -1) {
                        dtWordOnline2.activity.playClick();
                        String charSequence5 = ((TextView) view).getText().toString();
                        dtWordOnline2.wordText.setText(charSequence4.substring(0, indexOf2) + charSequence5 + charSequence4.substring(indexOf2 + 1));
                    } else {
                        // With no open slot, the text stays as it is and the wrong sound plays.
                        dtWordOnline2.activity.playWrong();
                    }
                }
                return true;
        }
    }
}
