/*
 * Edits host.blankState, whose input string holds "_" at each open blank, and redraws sentenceView
 * from renderDiff(0) after each change. Pressing a key shows its pressed background. Releasing it
 * restores the background and performs the action, while a cancel only restores it. Every event
 * returns true, so the key consumes the whole gesture.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

// Touch handler for the exerType14 keypad: mode 0 handles the edit keys (delete, clear, confirm),
// any other mode handles the letter keys that fill the next blank.
public final class KeypadTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType14 host;

    public KeypadTouchListener(exerType14 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        exerType14 host = this.host;
        switch (this.mode) {
            case 0:
                // With no blankState, touches are consumed without any visual feedback.
                if (host.blankState != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.gradual_yellow_d);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(R.drawable.gradual_yellow);
                        // A cancelled gesture only restores the background, so sliding off a key
                        // never triggers it.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                        // The action is chosen by the button's visible label, so these labels must
                        // match the strings below.
                        String label = ((Button) v).getText().toString();
                        switch (label) {
                            case "删除": {
                                host.activity.stopAudio();
                                AnswerDiffRenderer state = host.blankState;
                                // blankIndex is -1 when no filled blank is tracked, and delete
                                // then does nothing.
                                if (state.blankIndex >= 0) {
                                    // Put the blank back at the cursor, then move the cursor to the previous blank.
                                    state.input = state.input.substring(0, state.blankIndex) + "_"
                                            + state.input.substring(state.blankIndex + 1);
                                    host.sentenceView.setText(Html.fromHtml(state.renderDiff(0)));
                                    // The previous blank is searched in answer, the template,
                                    // because earlier blanks in input may already be filled. For
                                    // example, answer "a_b_c" with the cursor at 3 searches "a_b"
                                    // and moves to 1. From 1 it finds none and the cursor becomes
                                    // -1.
                                    state.blankIndex = state.answer.substring(0, state.blankIndex).lastIndexOf("_");
                                }
                                break;
                            }
                            case "清空": {
                                host.activity.stopAudio();
                                AnswerDiffRenderer state = host.blankState;
                                // Clearing restores the template with every blank open and drops
                                // the cursor to -1.
                                state.blankIndex = -1;
                                state.input = state.answer;
                                host.sentenceView.setText(Html.fromHtml(state.renderDiff(0)));
                                break;
                            }
                            case "确定":
                                exerType14.submitAnswer(host, true);
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            default:
                if (host.blankState != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.gradual_blue_d);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setBackgroundResource(R.drawable.gradual_blue);
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                        // Letters always go into the leftmost open blank, whatever blankIndex
                        // holds. For example, input "a_b_c" with key x becomes "axb_c" and
                        // blankIndex becomes 1.
                        int blank = host.blankState.input.indexOf("_");
                        if (blank >= 0) {
                            host.activity.stopAudio();
                            String letter = ((TextView) v).getText().toString();
                            AnswerDiffRenderer state = host.blankState;
                            state.blankIndex = blank;
                            state.input = host.blankState.input.substring(0, blank) + letter
                                    + host.blankState.input.substring(blank + 1);
                            host.sentenceView.setText(Html.fromHtml(host.blankState.renderDiff(0)));
                        } else {
                            // When no blank is left, the key plays the wrong sound and input is
                            // unchanged.
                            host.activity.playWrong();
                        }
                    }
                }
                return true;
        }
    }
}
