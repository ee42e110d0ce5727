/*
 * Touch handler for exerType16 views. In mode 0 it gives a button a pressed look and, on release
 * while the button reads "确认", stops audio and runs checkAnswer with true. In other modes it
 * serves option views inside a LinearLayout whose tag is an ExerciseSlotInfo. Release or cancel
 * records the view's tag as pendingIndex and restyles every view in that slot's blankViews.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class OptionTouchListener implements View.OnTouchListener {

    public final exerType16 fragment;
    public final int mode;

    public OptionTouchListener(exerType16 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    // A cancel only restores the background, and v must be a Button here because
                    // its text is read through a cast.
                    if (event.getAction() == MotionEvent.ACTION_UP && "确认".equals(((Button)v).getText().toString())) {
                        fragment.activity.stopAudio();
                        exerType16.checkAnswer(fragment, true);
                    }
                }
                break;
            default:
                LinearLayout parent = (LinearLayout) v.getParent();
                // Views with no parent, or whose parent carries no slot info, ignore the touch.
                if (parent != null) {
                    ExerciseSlotInfo slotsInfo = (ExerciseSlotInfo) parent.getTag();
                    if (slotsInfo != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.gradual_blue_d);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // 获取用户选中的下标
                            slotsInfo.pendingIndex = (int) v.getTag();
                            // One shape_none drawable, bounded to the 20dp and 32dp dimensions, is
                            // shared as the left and right compound drawable on every view; if it
                            // is null the sides stay empty.
                            Drawable drawable = fragment.activity.getDrawable(R.drawable.shape_none);
                            if (drawable != null)
                                drawable.setBounds(0, 0,
                                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                        fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                            // pendingIndex is matched against the loop index, so each view's tag
                            // must be its position in blankViews; a cancel selects just as a
                            // release does.
                            for (int i = 0, n = slotsInfo.blankViews.size(); i < n; i ++) {
                                TextView pendingV = (TextView) slotsInfo.blankViews.get(i);
                                if (i != slotsInfo.pendingIndex)
                                    pendingV.setBackgroundResource(R.drawable.gradual_blue);
                                else
                                    pendingV.setBackgroundResource(R.drawable.gradual_lblue);
                                pendingV.setCompoundDrawablePadding(0);
                                pendingV.setCompoundDrawables(drawable, null, drawable, null);
                            }
                        }
                    }
                }
                break;
        }
        // Returning true in every mode consumes the whole gesture, so the view's own touch
        // handling, clicks included, does not run.
        return true;
    }
}
