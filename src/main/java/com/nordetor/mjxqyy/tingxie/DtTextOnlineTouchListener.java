/*
 * Interprets touches on the answer keyboard of a DtTextOnline screen and edits the owner's
 * wordText directly, treating each "_" as an unfilled slot. kind 0 keys are controls whose button
 * label selects delete, clear or confirm, and any other kind is a letter key that fills the first
 * slot with its own text. Both groups darken their background on ACTION_DOWN and restore it on
 * release or cancel, and only a real release edits the text. Every path returns true, so the key
 * consumes each touch sequence.
 */
package com.nordetor.mjxqyy.tingxie;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class DtTextOnlineTouchListener implements View.OnTouchListener {
    // 0: control buttons (delete / clear / confirm), otherwise: letter keys
    public final int kind;
    public final DtTextOnline owner;

    public DtTextOnlineTouchListener(DtTextOnline dtTextOnline, int i) {
        this.kind = i;
        this.owner = dtTextOnline;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        String substring;
        String str;
        int i = 0;
        // kind is fixed per instance, so one listener object always behaves as the same key group.
        switch (this.kind) {
            case 0:
                // Action 0 is ACTION_DOWN. UP (1) and CANCEL (3) both restore the background, and
                // UP also runs the control action.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    // Cancel stops here after restoring the background, so sliding off a key never
                    // edits the answer.
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // The action follows the visible label, so a button whose text is anything
                    // other than these three strings restores its colour and does nothing else.
                    String charSequence = ((Button) view).getText().toString();
                    DtTextOnline dtTextOnline = this.owner;
                    charSequence.getClass();
                    char c = 65535;
                    // The hash narrows the case and equals confirms it; c keeps 65535 for an
                    // unmatched label, so the next switch picks no case.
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
                            dtTextOnline.activity.playClick();
                            String charSequence2 = dtTextOnline.wordText.getText().toString();
                            // Nothing to delete before a sentence is shown.
                            if (charSequence2.isEmpty()) break;
                            // Delete reopens the last filled character before the first slot and
                            // keeps the length: "ab__" has its first "_" at 2, giving "a" + "___"
                            // = "a___". With no slot ("abcd") or a slot at 0 ("____"), the else
                            // branch drops the last character and appends "_", giving "abc_" or
                            // leaving "____".
                            int indexOf = charSequence2.indexOf("_");
                            if (indexOf >= 1) {
                                substring = charSequence2.substring(0, indexOf - 1);
                                str = "_" + charSequence2.substring(indexOf);
                            } else {
                                substring = charSequence2.substring(0, charSequence2.length() - 1);
                                str = "_";
                            }
                            dtTextOnline.wordText.setText(substring + str);
                            break;
                        case 1:
                            dtTextOnline.activity.playClick();
                            // Clear replaces the whole answer with the owner's blanks text.
                            dtTextOnline.wordText.setText(dtTextOnline.blanks);
                            break;
                        case 2:
                            dtTextOnline.activity.playClick();
                            String str2 = dtTextOnline.currentItem.text;
                            String charSequence3 = dtTextOnline.wordText.getText().toString();
                            SpannableString spannableString = new SpannableString(charSequence3);
                            // Compares position by position, ignoring case, and colours each
                            // character by whether it matches. The loop is bounded by the entered
                            // text, so currentItem.text must be at least as long or substring
                            // throws.
                            while (i < charSequence3.length()) {
                                int i2 = i + 1;
                                String substring2 = str2.substring(i, i2);
                                String substring3 = charSequence3.substring(i, i2);
                                if (substring2.toLowerCase().equals(substring3.toLowerCase())) {
                                    spannableString.setSpan(new ForegroundColorSpan(-16711936), i, i2, 33);
                                } else {
                                    spannableString.setSpan(new ForegroundColorSpan(-65536), i, i2, 33);
                                }
                                i = i2;
                            }
                            // Later edits read the text back with toString and write plain
                            // strings, so the colours last only until the next key press.
                            dtTextOnline.wordText.setText(spannableString);
                            break;
                    }
                }
                return true;
            default:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    DtTextOnline dtTextOnline2 = this.owner;
                    String charSequence4 = dtTextOnline2.wordText.getText().toString();
                    // Letter key: only the first "_" is replaced, so "ab__" with key "c" becomes
                    // "abc_".
                    int indexOf2 = charSequence4.indexOf("_");
                    if (indexOf2 > -1) {
                        dtTextOnline2.activity.playClick();
                        String charSequence5 = ((TextView) view).getText().toString();
                        dtTextOnline2.wordText.setText(charSequence4.substring(0, indexOf2) + charSequence5 + charSequence4.substring(indexOf2 + 1));
                    } else {
                        // With no slot left, the answer stays unchanged and the wrong sound plays
                        // instead of the click.
                        dtTextOnline2.activity.playWrong();
                    }
                }
                return true;
        }
    }
}
