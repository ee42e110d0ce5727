/*
 * Drives the drag-and-drop blanks of an exerType5 exercise, while mode 0 instead gives press
 * feedback to a check button. In other modes a touch-down picks either an option in
 * answerContainer or a filled blank and shows a floating copy, which fragment.dragView then
 * tracks. Moves shift the copy inside the container, and release drops it on the blank it overlaps
 * most or sends it back. View tags link the pieces: an option's tag is its floating copy, the
 * copy's tag is the option, and a filled blank's tag is the copy it holds. lastX, lastY and
 * filledCount on the fragment carry state across events.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class AnswerDragTouchListener implements View.OnTouchListener {

    public final exerType5 fragment;
    public final int mode;

    public AnswerDragTouchListener(exerType5 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                // Press and release only swap the background, and release also stops audio and
                // checks. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    // Only a real release, not a cancel, stops audio and runs the answer check.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fragment.activity.stopAudio();
                        com.nordetor.mjxqyy.exercise.exerType5.checkAnswer(fragment);
                    }
                }
                return false;
            default:
                // Using the masked action keeps secondary-pointer events from matching these
                // cases, so they fall through to return false.
                int action = event.getActionMasked();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    TextView target = null;
                    // Raw screen coordinates match getLocationOnScreen, so the hit tests need no
                    // conversion between view frames.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // 用于获取各子视图在屏幕上的位置
                    int[] location = new int[2];

                    for (int i = 0, n = fragment.answerContainer.getChildCount(); i < n; i++) {
                        TextView textView = (TextView) fragment.answerContainer.getChildAt(i);
                        textView.getLocationOnScreen(location);
                        float t_left = location[0];
                        float t_top = location[1];
                        float t_right = t_left + textView.getWidth();
                        float t_bottom = t_top + textView.getHeight();
                        // Bounds are strict, so a touch exactly on an edge misses; the first child
                        // containing the point wins.
                        if (x > t_left && x < t_right && y > t_top && y < t_bottom) {
                            target = textView;
                            break;
                        }
                    }
                    if (target != null) {
                        TextView tag = (TextView) target.getTag();
                        // An option that is already hidden has its copy out on a blank or in a
                        // drag, so touching its empty spot starts nothing.
                        if (target.getVisibility() != View.INVISIBLE) {
                            target.setVisibility(View.INVISIBLE);
                            // Adding answerContainer's own offset places the copy over the option
                            // in the container's parent coordinates.
                            tag.setX(target.getX() + fragment.answerContainer.getX());
                            tag.setY(target.getY() + fragment.answerContainer.getY());
                            tag.setVisibility(View.VISIBLE);
                            fragment.dragView = tag;
                            // Starting point for the incremental deltas computed on each move.
                            fragment.lastX = event.getRawX();
                            fragment.lastY = event.getRawY();
                        }
                    } else {
                        // No option was hit, so the blanks are searched with the same hit test.
                        for (int i = 0, n = fragment.blankViews.size(); i < n; i++) {
                            TextView textView = fragment.blankViews.get(i);
                            textView.getLocationOnScreen(location);
                            float t_left = location[0];
                            float t_top = location[1];
                            float t_right = t_left + textView.getWidth();
                            float t_bottom = t_top + textView.getHeight();
                            if (x > t_left && x < t_right && y > t_top && y < t_bottom) {
                                target = textView;
                                break;
                            }
                        }
                        // Only a filled blank, whose tag is the copy it holds, can be picked up;
                        // touching an empty blank does nothing.
                        if (target != null && (target.getTag() instanceof TextView))
                        {
                            if (target.getVisibility() != View.INVISIBLE) {
                                TextView dragShadow = (TextView)target.getTag();
                                TextView dragShadow1 = (TextView) dragShadow.getTag();
                                // Lifting the copy empties the blank and lowers filledCount, which
                                // the drop raises again only if it lands on an empty blank.
                                target.setText("_____");
                                target.setTag(null);
                                fragment.filledCount--;
                                ViewGroup parent = (ViewGroup) target.getParent();
                                // The blank parent's offset puts the copy over the blank, and the
                                // original option stays hidden while the copy is dragged.
                                dragShadow.setX(target.getX() + parent.getX());
                                dragShadow.setY(target.getY() + parent.getY());
                                dragShadow.setVisibility(View.VISIBLE);
                                dragShadow1.setVisibility(View.INVISIBLE);
                                fragment.dragView = dragShadow;
                                fragment.lastX = event.getRawX();
                                fragment.lastY = event.getRawY();
                            }
                        }
                    }
                    // Every down in this mode is consumed, whether or not a drag started.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // 拖动时，更新 draflagmentView 的位置
                    if (fragment.dragView != null) {
                        // dx and dy are last minus current, so subtracting them moves the copy by
                        // the finger's travel: lastX 100, rawX 130 and copy x 50 give desX 80.
                        float dx = fragment.lastX - event.getRawX();
                        float dy = fragment.lastY - event.getRawY();

                        float desY = fragment.dragView.getY() - dy;
                        float desX = fragment.dragView.getX() - dx;
                        // The clamps keep the copy fully inside containerWidth by containerHeight,
                        // measured from zero in the copy's parent frame.
                        if (desY < 0)
                            desY = 0;
                        else if (desY > fragment.containerHeight - fragment.dragView.getHeight())
                            desY = fragment.containerHeight - fragment.dragView.getHeight();
                        if (desX < 0)
                            desX = 0;
                        else if (desX > fragment.containerWidth - fragment.dragView.getWidth())
                            desX = fragment.containerWidth - fragment.dragView.getWidth();
                        fragment.dragView.setX(desX);
                        fragment.dragView.setY(desY);

                        // Resetting the anchor makes the next delta relative to this event.
                        fragment.lastX = event.getRawX();
                        fragment.lastY = event.getRawY();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 取消拖动时，恢复被拖动的选项
                    if (fragment.dragView != null) {
                        ((TextView) fragment.dragView.getTag()).setVisibility(View.VISIBLE);
                        // If the drag began at a filled blank, that blank was already emptied, so
                        // the option simply returns to the pool.
                        fragment.dragView.setVisibility(View.INVISIBLE);
                        fragment.dragView = null;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (fragment.dragView != null) {
                        // dragShadow holds the original option, read from the copy's tag.
                        TextView dragShadow = (TextView) fragment.dragView.getTag();
                        // 获取拖动 draflagmentView 的位置
                        Rect draflagmentViewRect = new Rect();
                        // Visible rectangles in root-view coordinates are compared, so a partly
                        // clipped blank counts only by its shown part.
                        fragment.dragView.getGlobalVisibleRect(draflagmentViewRect);
                        int draflagmentViewWidth = draflagmentViewRect.width();
                        int draflagmentViewHeight = draflagmentViewRect.height();


                        // 寻找与拖动视图重叠面积最大的填空 View
                        TextView closestView = null;
                        // Starting at 0 means a blank with no overlap is never picked, and on a
                        // tie the earlier blank in blankViews wins.
                        double maxOverlap = 0;
                        double viewWidth = 0;
                        double viewHeight = 0;
                        double viewArea = (double) (draflagmentViewWidth * draflagmentViewHeight);
                        for (int i = 0, size = fragment.blankViews.size(); i < size; i++) {
                            TextView childView = fragment.blankViews.get(i);
                            // 获取被检测子 View 的位置
                            Rect childViewRect = new Rect();
                            childView.getGlobalVisibleRect(childViewRect);

                            double overlappedArea = CommonUtils.intersectionArea(draflagmentViewRect, childViewRect);
                            if (overlappedArea > maxOverlap) {
                                maxOverlap = overlappedArea;
                                closestView = childView;
                                viewWidth = childViewRect.width();
                                viewHeight = childViewRect.height();
                            }
                        }
                        // A drop counts when the overlap exceeds 1 and covers more than half of
                        // either the copy or the blank. For example, a 100 by 40 copy over a 120
                        // by 40 blank needs an overlap above 2000.
                        if (maxOverlap > 1 &&
                                (maxOverlap > viewArea * 0.5 || maxOverlap > viewWidth * viewHeight * 0.5)) {
                            // closestView 是拖动 draflagmentView 压住的目标 View
                            target = closestView;
                        } else {
                            target = null;
                        }
                        // A miss shows the option again and hides the copy, ending the drag.
                        if (target == null) {
                            dragShadow.setVisibility(View.VISIBLE);
                            fragment.dragView.setVisibility(View.INVISIBLE);
                            fragment.dragView = null;
                        }
                        else {
                            // 增加已填充填空计数
                            if (target.getTag() == null) {
                                fragment.filledCount++;
                            }
                            // Dropping on a filled blank hides the copy it held and shows that
                            // copy's option again, sending it back to the pool.
                            if (target.getTag() != null) {
                                TextView rpl = (TextView) target.getTag();
                                TextView rpl_dropPad = (TextView) rpl.getTag();
                                rpl_dropPad.setVisibility(View.VISIBLE);
                                rpl.setVisibility(View.INVISIBLE);
                            }
                            // The blank now references the copy, which stays hidden while the
                            // blank shows its text.
                            target.setTag(fragment.dragView);
                            target.setText(fragment.dragView.getText().toString());
                            dragShadow.setVisibility(View.INVISIBLE);
                            fragment.dragView.setVisibility(View.INVISIBLE);
                            fragment.dragView = null;
                            fragment.rootView.postInvalidate();
                        }
                        return true;
                    }
                    break;
                }
        }

        return false;
    }
}
