/*
 * setProgress clamps the value and invalidates, and onDraw paints the whole view translucent
 * white, then an opaque white bar from the left edge over that share of the width.
 */
package com.nordetor.player.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The volume bar of the full-screen player's volume toast: a bar filled to the given percent.
 */
public class VolumnView extends View {
    public float progress;
    public final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VolumnView(Context context) {
        this(context, null);
    }

    public VolumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0x66FFFFFF);
        barPaint.setColor(0xFFFFFFFF);
    }

    /** progress is 0..100 */
    public void setProgress(float progress) {
        // Out-of-range input is clamped: -5 gives 0, and 130 gives 100.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, 0, w, h, backPaint);
        // On a 200 px wide view, progress 25 fills 0 to 50 px.
        canvas.drawRect(0, 0, w * progress / 100f, h, barPaint);
    }
}
