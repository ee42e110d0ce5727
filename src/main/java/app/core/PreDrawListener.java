/*
 * Pre-draw hook that, by kind, either calls into a CoordinatorLayout or watches a view's rotation,
 * always returning true so the frame still draws.
 */
package app.core;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import animation.ViewRotationHelper;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        public final int kind;
        public final Object target;

        public PreDrawListener(int i, Object obj) {
            this.kind = i;
            this.target = obj;
        }

        @Override
        public final boolean onPreDraw() {
            switch (this.kind) {
                case 0:
                    ((CoordinatorLayout) this.target).iL1I丨i(0);
                    return true;
                default:
                    ViewRotationHelper helper = (ViewRotationHelper) this.target;
                    float rotation = helper.view.getRotation();
                    // Compares with the last seen rotation so onRotationChanged fires only on a
                    // real change; for example 0 then 90 notifies, and a second 90 does not.
                    if (helper.rotation != rotation) {
                        helper.rotation = rotation;
                        helper.onRotationChanged();
                    }
                    return true;
            }
        }
    }
