/*
 * Maps animation input to a value by linear interpolation between evenly spaced samples in values,
 * returning exactly 0 or 1 at or beyond the ends of the input range.
 */
package app.animation;

import app.core.RequestParams;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        // Needs at least two samples for the step to be finite.
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        float[] array = this.values;
        int index = (int) ((array.length - 1) * input);
        // Clamping keeps minIndex+1 in range. For example, with 5 samples and input 0.9, step is
        // 0.25, index is 3 and progress is (0.9-0.75)/0.25 = 0.6.
        int minIndex = Math.min(index, array.length - 2);
        float stepSize = this.step;
        float progress = (input - (minIndex * stepSize)) / stepSize;
        float startValue = this.values[minIndex];
        return RequestParams.lerp(this.values[minIndex + 1], startValue, progress, startValue);
    }
}
