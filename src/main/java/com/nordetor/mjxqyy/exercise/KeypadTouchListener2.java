/*
 * Touch handler for the on-screen keypad of an exerType7 page, which edits the txtAnswer field
 * directly. Mode 0 buttons are function keys that delete, clear or submit according to their
 * label. Any other mode appends the key's text. Both kinds swap to a pressed background on down
 * and act only on up.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class KeypadTouchListener2 implements View.OnTouchListener {
    public final exerType7 owner;
    // 0：功能键（删除/清空/确定），其他：字符键
    public final int mode;
    public KeypadTouchListener2(exerType7 view, int paramMode) {
        this.mode = paramMode;
        this.owner = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        exerType7 owner = this.owner;

        switch(mode) {
            case 0:
                // Action 0 is the press and only swaps the background. Up (1) or cancel (3)
                // restores it; only up then acts, so a cancelled touch does not trigger the key.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        break;
                    }
                    // Mode 0 views are cast to Button and dispatched on their exact label; an
                    // unknown label only restores the background.
                    String label = ((Button)view).getText().toString();

                    //根据按键文字执行对应功能
                    switch(label) {
                        case "删除": {
                            owner.activity.beforeBackNavigation();
                            String text = owner.txtAnswer.getText().toString();//填入的文本
                            // Deleting from an empty field is ignored; otherwise the last
                            // character is dropped, so "abc" becomes "ab".
                            if (text.length() > 0) {
                                text = text.substring(0, text.length() - 1);
                                owner.txtAnswer.setText(text);
                            }
                            break;
                        }
                        case "清空":
                            owner.activity.beforeBackNavigation();
                            owner.txtAnswer.setText("");//文本内容设置空
                            break;
                        case "确定":
                            // Submission is left to exerType7.checkAnswer, and this key makes no
                            // beforeBackNavigation call.
                            exerType7.checkAnswer(owner, true);
                            break;
                        default:
                            break;
                    }
                }
            break;
            default:
                // Character keys use the blue backgrounds instead of the yellow ones.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        break;
                    }
                    String keyText = ((TextView)view).getText().toString();
                    String text = owner.txtAnswer.getText().toString();
                    // Input is capped at maxPartLength + 2 characters. With maxPartLength 3, a key
                    // at length 4 is still accepted, while at length 5 keys are refused with
                    // playWrong.
                    if (text.length() < owner.maxPartLength+2) {
                        owner.activity.beforeBackNavigation();
                       text = text+keyText;
                       owner.txtAnswer.setText(text);
                    } else {
                        owner.activity.playWrong();
                    }

                }
                break;

                    }

        // Returning true consumes every touch, so the view's own click handling never receives
        // these events.
        return true;
    }


}
