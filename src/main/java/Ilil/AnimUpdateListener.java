/*
 * Forwards each ValueAnimator frame to one UI target, choosing the action by the kind fixed at
 * construction. Every branch casts the stored target to the type it needs and reads the animated
 * value as a Float or an Integer, so the animator's value type and the target must both match the
 * kind or a ClassCastException follows. Kind 6 ignores the value and only invalidates its view.
 */
package Ilil;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.u9a4du81fdu67fa_2;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import anim.ParentInvalidateListener;
import overlay.FadeHolder;
import shape.ShapeBackground;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    // Selects which target the animated value is applied to.
    public final int kind;
    /**
     * Held untyped and cast again on every frame, so a target of the wrong type fails only once
     * the animation runs.
     */
    public final Object target;

    public AnimUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Kinds 0 to 7 each have a case, and any other kind, including the 8 set by the second
        // constructor, reaches the default branch.
        switch (kind) {
            case 0:
                {
                    float floatValue = (Float) animator.getAnimatedValue();
                    ((ShapeBackground) target).setAnimatedFraction(floatValue);
                    return;
                }
            case 1:
                {
                    int intValue = (Integer) animator.getAnimatedValue();
                    ((CollapsingToolbarLayout) target).setScrimAlpha(intValue);
                    return;
                }
            case 2:
                {
                    float floatValue = (Float) animator.getAnimatedValue();
                    // This field is read on each frame, and a null background skips the update
                    // rather than throwing.
                    ShapeBackground background = ((BottomSheetBehavior) target).〇〇08O8〇;
                    if (background != null) {
                        background.setInterpolation(floatValue);
                    }
                    return;
                }
            case 3:
                {
                    int intValue = (Integer) animator.getAnimatedValue();
                    ((TabLayout) target).scrollTo(intValue, 0);
                    return;
                }
            case 4:
                {
                    float floatValue = (Float) animator.getAnimatedValue();
                    ((FadeHolder) target).view.setAlpha(floatValue);
                    return;
                }
            // Passes the raw Float straight through without a local variable, unlike the other
            // float cases.
            case 5:
                ((TextInputLayout) target).p54i3w.a0dq6ahpqra((Float) animator.getAnimatedValue());
                return;
            case 6:
                ((View) target).invalidate();
                return;
            case 7:
                {
                    float floatValue = (Float) animator.getAnimatedValue();
                    // The same value drives both axes, so the view scales evenly: 1.0 keeps its
                    // size and 0.5 halves it around its pivot.
                    View view = (TextView) target;
                    view.setScaleX(floatValue);
                    view.setScaleY(floatValue);
                    return;
                }
            default:
                // Redraws the parent of the listener owner's container view.
                ((View) ((u9a4du81fdu67fa_2) ((ParentInvalidateListener) target).owner).麃幓谺鱟嵱裃犥姼.getParent())
                        .invalidate();
                return;
        }
    }

    /**
     * Builds a kind-8 listener whose target is the given listener, which the default branch casts
     * back on each frame.
     */
    public AnimUpdateListener(ParentInvalidateListener listener, View view) {
        this.kind = 8;
        this.target = listener;
    }
}
