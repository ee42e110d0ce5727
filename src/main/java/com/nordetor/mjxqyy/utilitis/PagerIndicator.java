/*
 * Draws count circles of radius dotSize/3, dotSize px apart, centred horizontally and vertically.
 * Nothing is read from attributes, so callers set count, position and dotSize and must call
 * invalidate to redraw.
 */
package com.nordetor.mjxqyy.utilitis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of count dots (dotSize px wide, centred) under a pager; the dot at position is filled.
 */
public class PagerIndicator extends View {
    public int count;
    public int dotSize = 30;
    public int position;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerIndicator(Context context) {
        super(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float radius = dotSize / 3f;
        float total = count * dotSize;
        // x is the centre of the first dot: for count 3, dotSize 30 and width 300, total is 90, so
        // x = 105 + 15 = 120 and dots fall at 120, 150 and 180 with radius 10.
        float x = (getWidth() - total) / 2f + dotSize / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Every dot other than position is drawn half-transparent white; a position outside
            // 0..count-1 leaves all dots dimmed.
            paint.setColor(i == position ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(x + i * dotSize, y, radius, paint);
        }
    }
}
