/*
 * Runs one of two layout tasks for an exerType5 fragment, chosen by mode.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ExerLayoutRunnable implements Runnable {
    public final int mode;
    public final exerType5 owner;

    public ExerLayoutRunnable(exerType5 fragment5, int index) {
        this.mode = index;
        this.owner = fragment5;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Mode 0 copies the container's current size into the owner. Both values read 0 if
                // the container has not been laid out yet.
                this.owner.containerHeight = this.owner.container.getHeight();
                this.owner.containerWidth = this.owner.container.getWidth();
                break;
            default:
                // Other modes pass each label's parent row to exerType5.adjustRow. Each parent
                // must be a LinearLayout, and a row that holds several labels is adjusted once per
                // label.
                int size = this.owner.labels.size();
                for (int i = 0; i < size; i++) {
                    TextView view = this.owner.labels.get(i);
                    LinearLayout linear = (LinearLayout)view.getParent();
                    exerType5.adjustRow(linear);
                }
        }
    }
}
