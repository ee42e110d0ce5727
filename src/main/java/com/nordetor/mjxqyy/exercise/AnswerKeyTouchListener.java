/*
 * Handles touches on the keypad of an exerType9 exercise and edits the answer text of the blank
 * slot that owner.currentIndex selects. Mode 0 serves the function keys, which clear the slot,
 * drop its last character or submit through exerType9.checkAnswer. Any other mode serves character
 * keys, which append their label to the slot. Both paths swap the key between its normal and
 * pressed drawables and act only on a released touch. owner.holders and owner.currentIndex are
 * read at each event, so the keys edit whichever slot is selected at that moment.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class AnswerKeyTouchListener implements View.OnTouchListener{
    /**
     * Zero selects the function-key path and any other value selects the character-key path, so
     * one class serves the whole keypad.
     */
    public final int mode;
    public final exerType9 owner;


    public AnswerKeyTouchListener(exerType9 fragment9,int index) {
        this.mode = index;
        this.owner = fragment9;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        String key;
                        switch (mode) {
                            case 0:
                                // If holders is null or currentIndex is out of range, the touch is
                                // consumed, but the key neither changes drawable nor acts.
                                if((owner.holders != null)&&(owner.currentIndex >= 0)&&(owner.currentIndex < owner.holders.size())) {
                                    BlankSlot holder = owner.holders.get(owner.currentIndex);
                                    // Down shows the pressed drawable. Up and cancel both restore
                                    // it; only up triggers the action.
                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        view.setBackgroundResource(R.drawable.gradual_yellow_d);
                                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        view.setBackgroundResource(R.drawable.gradual_yellow);
                                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                            return true;
                                        }
                                        // The cast expects function keys to be Buttons. The label
                                        // text picks the action, so a label that matches none of
                                        // the three cases does nothing.
                                        String text = ((Button) view).getText().toString();
                                        switch (text) {
                                            case "清空":
                                                owner.activity.stopAudio();
                                                holder.textView.setText("");
                                                // Clearing also puts back colorLightBlack, so the
                                                // new entry does not keep any other color the slot
                                                // was showing.
                                                holder.textView.setTextColor(owner.getResources().getColor(R.color.colorLightBlack));
                                                break;
                                            case "删除":
                                                owner.activity.stopAudio();
                                                key = holder.textView.getText().toString();
                                                // An empty slot is left alone. Otherwise the last
                                                // character is dropped and the rest is wrapped in
                                                // bold again, so "ABC" becomes "AB".
                                                if (key.length() > 0) {
                                                    String date = key.substring(0, key.length() - 1);
                                                    holder.textView.setText(Html.fromHtml("<b>" + date + "</b>"));
                                                }
                                                break;
                                            case "确定":
                                                exerType9.checkAnswer(owner, true);
                                                break;
                                        }
                                    }
                                }
                                break;
                            default:
                                if((owner.holders != null)&&(owner.currentIndex >= 0)&&(owner.currentIndex < owner.holders.size())) {
                                    BlankSlot leftHolder = owner.holders.get(owner.currentIndex);

                                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                        view.setBackgroundResource(R.drawable.gradual_blue_d);
                                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                        view.setBackgroundResource(R.drawable.gradual_blue);
                                        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                                            return true;
                                        }
                                        // The pressed key's label is the text appended. The slot's
                                        // current text is read as plain text, without the bold
                                        // markup.
                                        String contextString = ((TextView) view).getText().toString();
                                        String text = leftHolder.textView.getText().toString();
                                        // A character is appended only while the slot is shorter
                                        // than state + 2. With state 3, a four-character entry
                                        // still takes one more, and at five characters the
                                        // wrong-answer sound plays instead.
                                        if (text.length() < (leftHolder.state + 2)) {
                                            owner.activity.stopAudio();
                                            text = text + contextString;
                                            leftHolder.textView.setText(Html.fromHtml("<b>" + text + "</b>"));
                                        } else {
                                            owner.activity.playWrong();
                                        }
                                    }
                                }
                        }
        // Returning true consumes every event, which keeps ACTION_UP arriving after ACTION_DOWN
        // even on paths that did nothing.
        return true;
    }
}
