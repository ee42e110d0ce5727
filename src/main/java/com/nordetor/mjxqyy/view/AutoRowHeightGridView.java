/*
 * Measuring and layout work as two passes. onMeasure hands GridView an AT_MOST height so large
 * that it measures the height of every row. onLayout runs after GridView has placed the children
 * and walks them one row of getNumColumns() cells at a time, stretching each shorter cell down to
 * the row's tallest.
 */
package com.nordetor.mjxqyy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that shows all its rows (no scrolling of its own, for use inside scrolling pages)
 * and gives every cell of a row the height of the row's tallest cell.
 */
public class AutoRowHeightGridView extends GridView {

    public AutoRowHeightGridView(Context context) {
        super(context);
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the bits a MeasureSpec keeps for the size, since the top
        // two bits hold the mode; AT_MOST with this bound lets GridView report the summed height
        // of all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int columns = getNumColumns();
        // Stepping the row loop by a column count of 0 or below would never advance, so layout
        // ends after the base pass.
        if (columns <= 0) {
            return;
        }
        int count = getChildCount();
        for (int start = 0; start < count; start += columns) {
            // The last row may be short: with 7 children and 3 columns the rows are 0-2, 3-5 and 6
            // alone.
            int end = Math.min(start + columns, count);
            int rowHeight = 0;
            for (int i = start; i < end; i++) {
                rowHeight = Math.max(rowHeight, getChildAt(i).getHeight());
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                // Only shorter cells are touched; setMinimumHeight carries the height into the
                // next measure, and layout() stretches the cell now while keeping its top, so the
                // row stays aligned.
                if (child.getHeight() < rowHeight) {
                    child.setMinimumHeight(rowHeight);
                    child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getTop() + rowHeight);
                }
            }
        }
    }
}
