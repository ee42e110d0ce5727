/*
 * Touch handler for the word-drag exercise. Mode 0 gives press feedback to a yellow button; on
 * release it checks completion and posts a follow-up task to the owner's handler. Any other mode
 * runs drag-and-drop between the owner's container of option words and its list of blank slots,
 * sharing owner.selected, lastRawX and lastRawY across events: DOWN lifts a drag shadow, MOVE
 * keeps it inside viewWidth by viewHeight, and UP drops it on the best-overlapping slot or sends
 * it back. Each option's tag is its shadow, each shadow's tag is its option, and a filled slot's
 * tag is the shadow placed in it.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import app.dispatch.TaskRunner;

public final class ExerciseDragTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType6 owner;

    public ExerciseDragTouchListener(exerType6 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    owner.activity.beforeBackNavigation();
                    // checkComplete runs first, then the follow-up task is queued to run on the
                    // handler after this event returns.
                    exerType6.checkComplete(owner);
                    owner.handler.post(new TaskRunner(10, this));
                }
                // Returning false lets the view's own onTouchEvent handle the event too.
                return false;
            default:
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Raw coordinates are screen based, matching getLocationOnScreen, so the
                        // hit tests compare like with like.
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();

                        // 1. 在选词区中寻找按下的词
                        TextView hitView = null;
                        int[] location = new int[2];

                        int childCount = owner.container.getChildCount();
                        for (int ii = 0; ii < childCount; ii++) {
                            TextView view = (TextView) owner.container.getChildAt(ii);
                            view.getLocationOnScreen(location);
                            // The bounds are strict, so a touch exactly on an edge pixel misses,
                            // and the first matching child wins.
                            if (rawX > location[0] && rawX < location[0] + view.getWidth() &&
                                    rawY > location[1] && rawY < location[1] + view.getHeight()) {
                                hitView = view;
                                break;
                            }
                        }

                        // 2. 处理选中状态
                        if (hitView != null) {
                            // 选词的拖拽影子存放在 tag 中
                            TextView realOption = (TextView) hitView.getTag();
                            // An invisible option is already lifted or placed in a slot, so it
                            // cannot be picked twice; touching it does nothing.
                            if (hitView.getVisibility() != View.INVISIBLE) {
                                hitView.setVisibility(View.INVISIBLE); // 隐藏原位

                                // The option's position is relative to the container, so the
                                // container's own X and Y are added to place the shadow over it.
                                realOption.setX(hitView.getX() + owner.container.getX());
                                realOption.setY(hitView.getY() + owner.container.getY());
                                realOption.setVisibility(View.VISIBLE);

                                owner.selected = realOption;

                                // The starting raw point is the base for the first MOVE delta.
                                owner.lastRawX = event.getRawX();
                                owner.lastRawY = event.getRawY();
                            }
                        }
                        // 3. 命中逻辑：Blank 里的词 (撤回)
                        else {
                            // Slots are searched only when no option word lay under the finger.
                            for (int ii=0; ii < owner.slots.size(); ii++) {
                                TextView view = owner.slots.get(ii);
                                view.getLocationOnScreen(location);
                                if (rawX > location[0] && rawX < location[0] + view.getWidth() &&
                                        rawY > location[1] && rawY < location[1] + view.getHeight()) {
                                    hitView = view;
                                    break;
                                }
                            }

                            // 如果是 Blank 里的词，把它抬出来
                            if (hitView != null &&
                                    hitView.getTag() instanceof TextView &&
                                    hitView.getVisibility() != View.INVISIBLE) {
                                // The slot's tag is the shadow, and the shadow's tag is the
                                // option, which stays hidden while the word is lifted back out.
                                TextView realTag = (TextView) hitView.getTag();
                                TextView realOption = (TextView) realTag.getTag();
                                hitView.setText("_____"); // 恢复占位
                                owner.markFilled(hitView);
                                hitView.setTag(null);

                                ViewGroup rowLayout = (ViewGroup) hitView.getParent();
                                ViewGroup tableLayout = (ViewGroup) rowLayout.getParent();
                                // 把拖拽影子放到空位的位置
                                float offsetX = tableLayout.getX() + rowLayout.getX() + hitView.getX();
                                // The slot sits in a row inside a table, so its offsets are
                                // summed: table x 40, row x 0 and slot x 120 give 160.
                                float offsetY = tableLayout.getY() + rowLayout.getY() + hitView.getY();

                                realTag.setX(offsetX);
                                realTag.setY(offsetY);
                                realTag.setVisibility(View.VISIBLE);
                                realOption.setVisibility(View.INVISIBLE);

                                owner.selected = realTag;
                                owner.lastRawX = event.getRawX();
                                owner.lastRawY = event.getRawY();
                            }
                        }
                        // DOWN returns true even on a miss, so this listener keeps receiving the
                        // gesture's MOVE and UP events.
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (owner.selected == null) {
                            return false;
                        }
                        // The deltas are last minus current, so subtracting them follows the
                        // finger: last x 300 and now 320 give dx -20, and newX grows by 20.
                        float dx = owner.lastRawX - event.getRawX();
                        float dy = owner.lastRawY - event.getRawY();
                        float newY = owner.selected.getY() - dy;
                        float newX = owner.selected.getX() - dx;
                        // 限制在拖拽区域内
                        if (newY < 0.0F) {
                            newY = 0.0F;
                        } else if (newY > owner.viewHeight - owner.selected.getHeight()) {
                            // With viewHeight 800 and a shadow height of 60, newY is capped at
                            // 740.
                            newY = owner.viewHeight - owner.selected.getHeight();
                        }
                        if (newX < 0.0F) {
                            newX = 0.0F;
                        } else if (newX > owner.viewWidth - owner.selected.getWidth()) {
                            newX = owner.viewWidth - owner.selected.getWidth();
                        }
                        owner.selected.setX(newX);
                        owner.selected.setY(newY);
                        // The base point is refreshed on every move, so each delta covers only the
                        // latest step.
                        owner.lastRawX = event.getRawX();
                        owner.lastRawY = event.getRawY();
                        return true;
                    }

                    case MotionEvent.ACTION_UP: {
                        if (owner.selected == null) {
                            return false;
                        }
                        // 获取当前拖拽 View 的位置 Rect
                        Rect dragRect = new Rect();
                        // getGlobalVisibleRect gives only the visible on-screen part, so a partly
                        // clipped shadow yields a smaller area.
                        owner.selected.getGlobalVisibleRect(dragRect);
                        double dragArea = dragRect.width() * dragRect.height();

                        // 数据结构：记录最佳目标
                        TextView bestTarget = null;
                        double maxOverlap = 0; // 最大重叠面积
                        double slotArea = 0;

                        // 遍历所有空位，计算重叠面积
                        for (int ii=0;ii < owner.slots.size(); ii++) {
                            TextView slot = owner.slots.get(ii);
                            Rect slotRect = new Rect();
                            slot.getGlobalVisibleRect(slotRect);

                            // 计算交集面积
                            double overlap = CommonUtils.intersectionArea(dragRect, slotRect);
                            // The comparison is strictly greater, so on equal overlap the earlier
                            // slot keeps the win, and slotArea always belongs to the current
                            // winner.
                            if (overlap > maxOverlap) {
                                maxOverlap = overlap;
                                slotArea = slotRect.width() * slotRect.height();
                                bestTarget = slot;
                            }
                        }

                        // 判定吸附阈值：
                        // 1. 重叠面积必须大于 1 (防误触)
                        // 2. 重叠面积超过拖拽 View 或空位面积的 50%
                        if (maxOverlap <= 1 || (maxOverlap <= dragArea * 0.5 && maxOverlap <= slotArea * 0.5)) {
                            // Example: a 200x60 shadow (12000) and a 240x60 slot (14400) with
                            // overlap 7000 pass, because 7000 exceeds half the shadow (6000) even
                            // though it is under half the slot (7200).
                            bestTarget = null;
                        }

                        if (bestTarget != null) {
                            // 成功吸附！
                            owner.dropCount++;
                            // dropCount counts successful drops, including drops that displace a
                            // word.
                            TextView originHolder = bestTarget;
                            // 如果 Slot 里之前有词，把它退回去 (交换逻辑)
                            if (originHolder.getTag() != null) {
                                // The displaced word's option reappears in the pool and its shadow
                                // is hidden.
                                TextView oldWord = (TextView) originHolder.getTag();
                                TextView oldHolder = (TextView) oldWord.getTag();
                                oldHolder.setVisibility(View.VISIBLE);
                                oldWord.setVisibility(View.INVISIBLE);
                            }

                            // 设置新状态
                            originHolder.setTag(owner.selected);
                            // The slot keeps the shadow reference, which later lets DOWN lift the
                            // word out again and lets another drop displace it.
                            originHolder.setText(owner.selected.getText().toString());
                            owner.markFilled(originHolder);

                            TextView originOption = (TextView) owner.selected.getTag();
                            originOption.setVisibility(View.INVISIBLE);
                            owner.selected.setVisibility(View.INVISIBLE); // 藏起拖拽影子

                            owner.selected = null;
                            owner.contentView.postInvalidate();
                        } else {
                            // 没吸附住 -> 归位
                            TextView originOption = (TextView) owner.selected.getTag();
                            // A word lifted out of a slot also returns to the pool here, because
                            // DOWN already emptied that slot.
                            originOption.setVisibility(View.VISIBLE); // 显示选词区
                            owner.selected.setVisibility(View.INVISIBLE);   // 隐藏影子
                            owner.selected = null;
                        }
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        if (owner.selected == null) {
                            return false;
                        }
                        ((TextView) owner.selected.getTag()).setVisibility(View.VISIBLE);
                        // Cancel undoes a lift the same way a failed drop does.
                        owner.selected.setVisibility(View.INVISIBLE);
                        owner.selected = null;
                        return true;
                    }

                    default:
                        return false;
                }
        }
    }
}
