/*
 * Handles touches on the keypad of an exerType11 exercise and edits the AnswerMatcher entry that
 * owner.currentIndex selects. Mode 0 serves the function keys: clear, delete the last character,
 * and submit through exerType11.checkAnswer. Any other mode serves character keys, which append
 * their label. Each key shows its pressed drawable on down, restores it on up or cancel, and acts
 * only on up. holders and currentIndex are read at each event, so the keys follow the entry
 * selected at that moment.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class AnswerPadTouchListener implements View.OnTouchListener{
    /**
     * 0 for the function keys, any other value for the character keys.
     */
    public final int mode;
    public final exerType11 owner;


    public AnswerPadTouchListener(exerType11 fragment11, int index) {
        this.mode = index;
        this.owner = fragment11;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        String key;
                        switch (mode) {
                            case 0:
                                // A null holders list or an out-of-range currentIndex turns the
                                // touch into a consumed no-op.
                                if((owner.holders != null)&&(owner.currentIndex >= 0)&&(owner.currentIndex < owner.holders.size())) {
                                    AnswerMatcher holder = owner.holders.get(owner.currentIndex);
                                    // Down only swaps in the pressed drawable. Up and cancel both
                                    // restore it, but only up runs the key's action, so a touch
                                    // taken over by the parent does not count.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        view.setBackgroundResource(R.drawable.gradual_yellow_d);
                                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        view.setBackgroundResource(R.drawable.gradual_yellow);
                                        // On cancel the label becomes an empty string, which
                                        // matches no case below, so cancel only restores the
                                        // drawable.
                                        String text = motionEvent.getAction() == MotionEvent.ACTION_UP ? ((Button) view).getText().toString() : "";
                                        switch (text) {
                                            case "清空":
                                                owner.activity.stopAudio();
                                                holder.textView.setText("");
                                                // Clearing puts back colorLightBlack as well as
                                                // emptying the text.
                                                holder.textView.setTextColor(owner.getResources().getColor(R.color.colorLightBlack));
                                                break;
                                            case "删除":
                                                owner.activity.stopAudio();
                                                key = holder.textView.getText().toString();
                                                // Delete is ignored on an empty entry. Otherwise it
                                                // drops one character, so "12" becomes "1", and
                                                // applies bold again.
                                                if (key.length() > 0) {
                                                    String date = key.substring(0, key.length() - 1);
                                                    holder.textView.setText(Html.fromHtml("<b>" + date + "</b>"));
                                                }
                                                break;
                                            case "确定":
                                                // The static lastMatchIndex is set to -1 before
                                                // checkAnswer runs, so the check starts from that
                                                // value and not from one left by an earlier
                                                // submission.
                                                exerType11.lastMatchIndex = -1;//reset
                                                exerType11.checkAnswer(owner, true);
                                                break;
                                        }
                                    }
                                }
                                break;
                            default:
                            if((owner.holders != null)&&(owner.currentIndex >= 0)&&(owner.currentIndex < owner.holders.size())) {
                                AnswerMatcher leftHolder = owner.holders.get(owner.currentIndex);

                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                    view.setBackgroundResource(R.drawable.gradual_blue);
                                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        return true;
                                    }

                                    String contextString = ((TextView) view).getText().toString();
                                    String text = leftHolder.textView.getText().toString();
                                    // A key is appended only while the entry is shorter than count
                                    // + 2. With count 1, entries of length 0 to 2 accept a key,
                                    // and a three-character entry plays the wrong-answer sound.
                                    if (text.length() < (leftHolder.count + 2)) {
                                        owner.activity.stopAudio();
                                        text = text + contextString;
                                        leftHolder.textView.setText(Html.fromHtml("<b>" + text + "</b>"));
                                    } else {
                                        owner.activity.playWrong();
                                    }
                                }
                            }
                        }


        // Every event is consumed, so ACTION_UP still reaches this listener after ACTION_DOWN.
        return true;
    }
}
