/*
 * onSizeChanged turns the three level ratios into four side-by-side rectangles spanning the width,
 * and onDraw fills them in grey, red, amber and green. The rectangles come from the ratios held at
 * the last size change, so ratios set later show only after the rectangles are set again.
 */
package com.nordetor.mjxqyy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar in four segments: the not-yet-learnt share, then the words at levels 1, 2 and 3.
 * The caller sets the ratios and rectangles (from viewWidth/viewHeight) and invalidates.
 */
public class ColumnView extends View {
    /**
     * Each ratio is a fraction of the width; the grey share is 1 minus the sum of the three.
     */
    public float level1Ratio;
    public float level2Ratio;
    public float level3Ratio;
    public final RectF restRect = new RectF();
    public final RectF level1Rect = new RectF();
    public final RectF level2Rect = new RectF();
    public final RectF level3Rect = new RectF();
    public float viewWidth;
    public float viewHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColumnView(Context context) {
        super(context);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // With ratios 0.2, 0.3 and 0.1 the rest is 0.4; on a 200 px wide view the segments span
        // 0-80, 80-120, 120-180 and 180-200.
        float rest = 1.0f - level1Ratio - level2Ratio - level3Ratio;
        restRect.set(0, 0, w * rest, h);
        level1Rect.set(w * rest, 0, w * (rest + level1Ratio), h);
        level2Rect.set(w * (rest + level1Ratio), 0, w * (rest + level1Ratio + level2Ratio), h);
        // The last segment ends at w itself, so float rounding in the sums leaves no gap at the
        // right edge.
        level3Rect.set(w * (rest + level1Ratio + level2Ratio), 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint is reused, with its color switched before each rectangle, so the order of
        // these calls decides each segment's color.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(restRect, paint);
        paint.setColor(Color.rgb(0xF4, 0x43, 0x36));
        canvas.drawRect(level1Rect, paint);
        paint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        canvas.drawRect(level2Rect, paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawRect(level3Rect, paint);
    }
}
