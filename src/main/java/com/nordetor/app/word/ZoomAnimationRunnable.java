/*
 * Animates a ZoomImageView's image matrix toward a target scale around a fixed pivot, taking one
 * step per 16 ms frame by reposting itself.
 */
package com.nordetor.app.word;

import android.graphics.Matrix;

public final class ZoomAnimationRunnable implements Runnable {

    public float currentScale;
    public final float targetScale;
    public final ZoomImageView view;
    public final float pivotX;
    public final float pivotY;

    public ZoomAnimationRunnable(ZoomImageView view, float targetScale, float pivotX, float pivotY) {
        this.view = view;
        this.targetScale = targetScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // Each step multiplies the scale by 1.07 to zoom in or by 0.93 to zoom out.
        if (view.getScale() < targetScale) {
            currentScale = 1.07f;
        }
        if (view.getScale() > targetScale) {
            currentScale = 0.93f;
        }
    }

    @Override
    public final void run() {
        Matrix matrix = view.imageMatrix;
        matrix.postScale(currentScale, currentScale, pivotX, pivotY);
        view.fixTranslation();
        view.setImageMatrix(view.imageMatrix);
        float scale = view.getScale();
        // Steps continue until the target is passed, and the last step overshoots. A final
        // correction therefore scales by target over current: a target of 2 reached at 2.1 applies
        // 2/2.1. The animating flag is then cleared.
        if (currentScale > 1 && scale < targetScale || currentScale < 1 && scale > targetScale) {
            view.postDelayed(this, 16);
        } else {
            float fscale = targetScale / scale;
            view.imageMatrix.postScale(fscale, fscale, pivotX, pivotY);
            view.fixTranslation();
            view.setImageMatrix(view.imageMatrix);
            view.animating = false;
        }
    }

}
