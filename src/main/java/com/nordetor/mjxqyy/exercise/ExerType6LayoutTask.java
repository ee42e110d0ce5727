/*
 * Applies a layout step to an exerType6 owner chosen by caseId: 0 copies the content view's height
 * and width into it, and any other value takes the first text view's size as textSize, then runs
 * fitText on each text view.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.TextView;

public final class ExerType6LayoutTask implements Runnable {
	public final int caseId;
	public final exerType6 owner;

	public ExerType6LayoutTask(exerType6 outer, int caseId) {
		this.caseId = caseId;
		this.owner = outer;
	}

	@Override
	public final void run() {
		switch (caseId) {

			case 0: {
				owner.viewHeight = owner.contentView.getHeight();
				owner.viewWidth = owner.contentView.getWidth();
				break;
			}


			default: {
				int count = owner.textViews.size();
				if (count > 0) {
					owner.textSize = owner.textViews.get(0).getTextSize();
				}

				int i = 0;
				while (i < count) {
					owner.fitText(owner.textViews.get(i));
					i++;
				}

				break;
			}
		}
	}
}
