/*
 * Extends LinearLayout layout parameters with an interpolator and a sort order that the layout
 * code can read per child. Each constructor only forwards to the matching superclass constructor.
 */
package Ilil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public final class InterpolatorLayoutParams extends LinearLayout.LayoutParams {
    /**
     * Both fields keep their defaults, null and 0, until assigned, since no constructor sets them.
     */
    public Interpolator interpolator;
    public int sortOrder;

    /**
     * The superclass copies weight and gravity from the source, but the interpolator and sort
     * order here start empty again.
     */
    public InterpolatorLayoutParams(LinearLayout.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public InterpolatorLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public InterpolatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InterpolatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public InterpolatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
