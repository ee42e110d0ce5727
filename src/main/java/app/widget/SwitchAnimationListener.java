package app.widget;

import android.view.animation.Animation;

import com.nordetor.mjxqyy.view.AutoSwitchImageView;

/**
 * When the fade-out of an AutoSwitchImageView ends, shows its next image and schedules the next
 * switch.
 */
public final class SwitchAnimationListener implements Animation.AnimationListener {
    public final AutoSwitchImageView view;
    public final Runnable next;

    public SwitchAnimationListener(AutoSwitchImageView view, Runnable next) {
        this.view = view;
        this.next = next;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.showNext();
        view.postDelayed(next, AutoSwitchImageView.SWITCH_DELAY);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
