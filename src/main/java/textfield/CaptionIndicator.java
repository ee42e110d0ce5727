/*
 * Manages the caption row under a TextInputLayout, which shows an error view, a helper view or
 * neither. Caption views go into a row created on first use and attached to the input layout, and
 * views at index 0 or 1 share a frame inside that row. captionState holds the caption wanted next
 * and lastCaptionState the one last applied. setCaptionState moves between them either at once or
 * by fading and sliding the views, then asks the input layout to refresh.
 */
package textfield;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.nordetor.mjxqyy.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

import animset.AnimatorSets;
import interpolation.Interpolators;
import viewsupport.ShadowCache;

public final class CaptionIndicator {

    public final Context context;
    public final TextInputLayout inputLayout;

    public LinearLayout captionLayout;
    /**
     * Counts every view in the caption row, frame entries included; the row is hidden when the
     * count drops back to 0.
     */
    public int captionViewCount;
    public FrameLayout captionFrame;
    /**
     * Counts the views inside captionFrame; the frame is hidden when this returns to 0.
     */
    public int errorViewCount;
    public AnimatorSet captionAnimator;

    /**
     * Slide distance in pixels taken from the caption translate dimension; an entering caption
     * starts this far above its rest position.
     */
    public final float captionTranslationY;
    public CharSequence helperText;
    public boolean helperTextEnabled;
    public AppCompatTextView helperView;
    public ColorStateList helperTextColors;
    public int helperTextAppearance;
    public CharSequence errorText;
    public boolean errorEnabled;
    public AppCompatTextView errorView;
    public ColorStateList errorTextColors;
    public int errorTextAppearance;
    public Typeface typeface;
    public int captionState;
    public int lastCaptionState;

    public CaptionIndicator(TextInputLayout inputLayout) {
        this.context = inputLayout.getContext();
        this.inputLayout = inputLayout;
        captionTranslationY = context.getResources().getDimensionPixelSize(R.dimen.design_textinput_caption_translate_y);
    }

    /**
     * The first call creates a horizontal row added to the input layout at full width and wrapped
     * height. The row holds the frame first and a weight-1 Space after it. Index 0 or 1 puts the
     * caption into the frame; any other index inserts it into the row at that position. Both
     * counts and visibilities are updated.
     */
    public final void addCaptionView(final AppCompatTextView caption, int index) {
        if (this.captionLayout == null && this.captionFrame == null) {
            Context context = this.context;
            captionLayout = new LinearLayout(context);
            captionLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout linearLayout = (LinearLayout)captionLayout;
            TextInputLayout inputLayout = this.inputLayout;
            inputLayout.addView(linearLayout, -1, -2);

            captionFrame = new FrameLayout(context);
            linearLayout.addView((View)captionFrame, -1, new FrameLayout.LayoutParams(-2, -2));

            Space space = new Space(context);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, 0, 1.0f);
            linearLayout.addView(space, spaceParams);

            // The padding can only be matched once an edit text exists, so it is skipped here
            // until then.
            if (inputLayout.getEditText() != null) {
                updateCaptionPadding();
            }
        }

        boolean isFrame = (index == 0 || index == 1) ? true : false;
        if (isFrame) {
            captionFrame.setVisibility(View.VISIBLE);
            captionFrame.addView(caption);
            errorViewCount += 1;
        } else {
            captionLayout.addView(caption, index);
        }
        captionLayout.setVisibility(View.VISIBLE);
        captionViewCount += 1;
    }

    /**
     * With animate, fade and slide animators for both views are played together, and a
     * CaptionAnimatorListener given both states and views is attached before start. Without
     * animate, and only if the state changes, the new view is shown at full alpha, the old one is
     * made invisible with its text cleared when leaving state 1, and lastCaptionState is updated.
     * Both paths then run the input layout's three refresh calls.
     */
    public final void setCaptionState(int fromState, int toState, boolean animate) {
        if (animate) {
            AnimatorSet set = new AnimatorSet();
            // The set is kept so that cancelCaptionAnimator can stop it if the caption changes
            // again.
            captionAnimator = set;
            ArrayList animators = new ArrayList();

            addCaptionAnimators(animators, helperTextEnabled, helperView, 2, fromState, toState);
            addCaptionAnimators(animators, errorEnabled, errorView, 1, fromState, toState);
            AnimatorSets.playTogether(set, animators);

            TextView fromCaptionView = getCaptionView(fromState);
            TextView toCaptionView = getCaptionView(toState);

            CaptionAnimatorListener listener = new CaptionAnimatorListener(this, toState, fromCaptionView, fromState, toCaptionView);
            set.addListener(listener);

            set.start();
        } else if (fromState != toState) {
            if (toState != 0) {
                View toCaptionView = getCaptionView(toState);
                if (toCaptionView != null) {
                    toCaptionView.setVisibility(View.VISIBLE);
                    toCaptionView.setAlpha(1f);
                }
            }

            if (fromState != 0) {
                View fromCaptionView = getCaptionView(fromState);
                if (fromCaptionView != null) {
                    fromCaptionView.setVisibility(View.INVISIBLE);
                    if (fromState == 1) {
                        ((TextView) fromCaptionView).setText(null);
                    }
                }
            }

            lastCaptionState = toState;
        }

        TextInputLayout inputLayout = this.inputLayout;
        inputLayout.lli1L丨ll();
        inputLayout.d84tok5(animate, false);
        inputLayout.Il丨I丨丨l();
    }

    /**
     * Aligns the caption row with the edit text by copying its start and end padding, with top and
     * bottom set to 0. Nothing happens until both the row and the edit text exist.
     */
    public final void updateCaptionPadding() {
        if (captionLayout != null) {
            TextInputLayout inputLayout = this.inputLayout;
            if (inputLayout.getEditText() != null) {
                View captionLayout = this.captionLayout;
                View editText = inputLayout.getEditText();

                WeakHashMap weakMap = ShadowCache.entries;
                captionLayout.setPaddingRelative(editText.getPaddingStart(), 0,
                        inputLayout.getEditText().getPaddingEnd(), 0);
            }
        }
    }

    public final boolean isErrorShowing() {
        return (captionState == 1 && errorView != null && !TextUtils.isEmpty(errorText));
    }

    /**
     * Clears the error: drops errorText and cancels any running animation. If state 1 was last
     * shown, it picks state 2 when the helper is enabled with non-empty text, otherwise state 0;
     * in other cases captionState is kept. For example, last shown 1 with the helper enabled and
     * filled gives a move from 1 to 2.
     */
    public final void updateCaption() {
        errorText = null;
        cancelCaptionAnimator();

        if (lastCaptionState == 1) {
            if (helperTextEnabled && !TextUtils.isEmpty(helperText)) {
                captionState = 2;
            } else {
                captionState = 0;
            }
        }

        setCaptionState(lastCaptionState, captionState, shouldAnimateCaption(errorView, null));
    }

    public final void cancelCaptionAnimator() {
        Animator captionAnimator = this.captionAnimator;
        if (captionAnimator != null) {
            captionAnimator.cancel();
        }
    }

    // Caption states: 1 shows the error view, 2 the helper view, anything else none.
    public final TextView getCaptionView(int state) {
        if (state == 1) {
            return (TextView)errorView;
        }
        if (state != 2) {
            return null;
        }
        return (TextView)helperView;
    }

    /**
     * Animates only when the input layout is laid out and enabled and something would visibly
     * change: the state differs, the caption view is null, or its text differs from text.
     */
    public final boolean shouldAnimateCaption(AppCompatTextView captionView, CharSequence text) {
        WeakHashMap weakMap = ShadowCache.entries;
        TextInputLayout inputLayout = this.inputLayout;
        return inputLayout.isLaidOut() && inputLayout.isEnabled()
                && (captionState != lastCaptionState || captionView == null
                        || !TextUtils.equals(captionView.getText(), text));
    }

    /**
     * Follows the same index rule as addCaptionView. Frame entries decrement errorViewCount and
     * hide the frame at 0, and the row count hides the row at 0. Nothing happens before the row
     * exists.
     */
    public final void removeCaptionView(final AppCompatTextView caption, int index) {
        ViewGroup layout = this.captionLayout;
        if (layout != null) {
            boolean isFrame = (index == 0 || index == 1) ? true : false;
            if (isFrame && captionFrame != null) {
                int count = errorViewCount - 1;
                errorViewCount = count;
                if (count == 0) {
                    captionFrame.setVisibility(View.GONE);
                }
                captionFrame.removeView(caption);
            } else {
                layout.removeView(caption);
            }

            int count = captionViewCount - 1;
            captionViewCount = count;
            if (count == 0) {
                captionLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adds animators only for an existing, enabled view whose index equals fromState or toState.
     * The view fades to alpha 1 when entering or 0 when leaving over 167 ms, and an entering view
     * also slides from -captionTranslationY to 0 over 217 ms. For example, index 2 going from 1 to
     * 2 gets both animators, while going from 2 to 0 it gets only the fade-out.
     */
    public final void addCaptionAnimators(ArrayList list, boolean enabled, final AppCompatTextView view, int index, int fromState, int toState) {
        if (view != null && enabled && (index == toState || index == fromState)) {
            float alpha = toState == index ? 1.0f : 0.0f;
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, new float[] { alpha });
            alphaAnim.setDuration(167L);
            alphaAnim.setInterpolator(Interpolators.FADE);
            list.add(alphaAnim);

            if (toState == index) {
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                        new float[]{-captionTranslationY, 0.0f});
                translateAnim.setDuration(217L);
                translateAnim.setInterpolator(Interpolators.SLIDE);
                list.add(translateAnim);
            }
        }
    }
}
