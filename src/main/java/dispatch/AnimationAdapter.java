package dispatch;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing; subclasses override the ones they
 * need. kind tells the subclasses' uses apart.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {
    public final int kind;

    public AnimationAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
