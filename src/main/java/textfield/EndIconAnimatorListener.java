/*
 * Animator listener that shows or hides the owner's end icon according to animationType. Type 0
 * makes the icon visible as the animation starts, and type 1 hides it when the animation ends. Any
 * other type, and the callback a type does not handle, falls through to the adapter's default.
 */
package textfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndIconAnimatorListener extends AnimatorListenerAdapter {

    public final EndIconDelegate owner;
    public final int animationType;

    public EndIconAnimatorListener(EndIconDelegate owner, int animationType) {
        this.animationType = animationType;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (animationType) {
            case 1:
                owner.textInputLayout.setEndIconVisible(false);
                return;

            default:
                super.onAnimationEnd(animator);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (animationType) {
            case 0:
                owner.textInputLayout.setEndIconVisible(true);
                return;

            default:
                super.onAnimationStart(animator);
        }
    }
}
