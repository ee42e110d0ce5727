/*
 * Touch handler for the choice screen, working in one of two modes. Mode 0 drives the yellow
 * confirm button. Any other mode drives an option button in a row whose parent LinearLayout
 * carries an ExerSelection tag. Both modes give pressed feedback by swapping background drawables
 * and return true, so they consume every event. On release an option is stored as
 * holder.lastIndex, and every option in the row is restyled so that only the chosen one is
 * highlighted.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;

public final class ExerciseChoiceTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType15 owner;

    public ExerciseChoiceTouchListener(exerType15 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    Button button = (Button) v;
                    // Submission runs only on a real lift, not a cancel, and only while the button
                    // reads "确认". With other text the button just restores its look.
                    if (event.getAction() == MotionEvent.ACTION_UP && "确认".equals(button.getText().toString())) {
                        owner.activity.beforeBackNavigation();
                        exerType15.submitAnswer(owner,true);
                    }
                }
                return true;
            default:
                LinearLayout parent = (LinearLayout) v.getParent();
                if (parent == null) {
                    // Without a parent or an ExerSelection tag, the event is consumed with no
                    // visual change.
                    return true;
                }
                ExerSelection holder = (ExerSelection) parent.getTag();
                if (holder == null) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Cancel restores the pre-press background: light blue if this option is the
                    // stored selection, plain blue otherwise.
                    v.setBackgroundResource(holder.lastIndex == (int) v.getTag() ? R.drawable.gradual_lblue : R.drawable.gradual_blue);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The option's tag is its position in holder.items, so tag 2 selects the third
                    // item.
                    int selected = (int) v.getTag();
                    holder.lastIndex = selected;

                    // The same blank shape, sized 20dp by 32dp, is set as the left and right
                    // compound drawable of every option with zero padding. If getDrawable returns
                    // null, the options' left and right drawables are cleared instead.
                    Drawable leftBlank = owner.activity.getDrawable(R.drawable.shape_none);
                    if (leftBlank != null) {
                        int width = owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
                        int height = owner.getResources().getDimensionPixelSize(R.dimen.App_size_dp32);
                        leftBlank.setBounds(0, 0, width, height);
                    }
                    for (int i = 0; i < holder.items.size(); i++) {
                        TextView btn = (TextView) holder.items.get(i);
                        if (i != selected) {
                            btn.setBackgroundResource(R.drawable.gradual_blue);
                        } else {
                            btn.setBackgroundResource(R.drawable.gradual_lblue);
                        }
                        btn.setCompoundDrawablePadding(0);
                        btn.setCompoundDrawables(leftBlank, null, leftBlank, null);
                    }
                }
                return true;
        }
    }
}
