/*
 * Dismisses a ClickTextDialog when a touch ends on the free areas around its panel and toolbar. On
 * each finger-up or cancel, the touch point is tested against the space above rlPanel. It is also
 * tested against the toolbar strip outside the record and stop buttons, which are read from the
 * owner dialog.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class DismissOnTouchListener implements View.OnTouchListener {
    public final ClickTextDialog owner;
    public final RelativeLayout rlPanel;
    public final LinearLayout llToolbar;

    public DismissOnTouchListener(ClickTextDialog owner, RelativeLayout rlPanel, LinearLayout llToolbar) {
        this.owner = owner;
        this.rlPanel = rlPanel;
        this.llToolbar = llToolbar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only the end of a gesture is checked, so dragging across the dismiss areas does nothing
        // until release.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float x = event.getX();
            float y = event.getY();

            int top_height = rlPanel.getTop();
            int width = rlPanel.getWidth();
            // The area above the panel counts only within the panel's width. For example, with the
            // panel top at 200 and width 1080, a release at (500, 150) closes the dialog.
            if (x < width && y < top_height) {
                owner.dialog.dismiss();
                return false;
            }

            int bottom_top = llToolbar.getTop();
            int record_left = owner.recordButton.getLeft();
            // In the toolbar strip, touches left of the record button dismiss. So do touches
            // right of the stop button's right edge.
            if (x < record_left && y > bottom_top) owner.dialog.dismiss();
            else {
                int stop_right = owner.stopButton.getRight();
                if (x > stop_right && y > bottom_top) owner.dialog.dismiss();
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
