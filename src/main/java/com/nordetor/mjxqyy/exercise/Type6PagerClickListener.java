/*
 * Pages through the items of an exerType6 unit with prev and next buttons, keeping the position in
 * the unit's StudyingIndex.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class Type6PagerClickListener implements View.OnClickListener {
    public final exerType6 owner;

    public Type6PagerClickListener(exerType6 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (v == owner.prevButton) {
            owner.activity.beforeBackNavigation();
            BookInfo.UnitInfo unitInfo = owner.unitInfo;
            int index = unitInfo.StudyingIndex;
            // The index never drops below 0; pressing prev on the first item redisplays it, while
            // from 4 it goes to 3.
            if (index > 0) {
                index--;
                unitInfo.StudyingIndex = index;
            }
            exerType6.showItem(owner, index);
        } else if (v == owner.nextButton) {
            owner.activity.beforeBackNavigation();
            // Submitting comes first, so the label read afterwards decides the step. The continue
            // label pre-increments the index and shows that item, the end label opens the finish
            // screen, and any other label leaves the position unchanged.
            exerType6.submitAnswer(owner);
            if (owner.nextButton.getText().equals("继续")) {
                int index = ++owner.unitInfo.StudyingIndex;
                exerType6.showItem(owner, index);
            } else if (owner.nextButton.getText().equals("结束")) {
                owner.activity.navController.navigate(R.id.id_exerfinish);
            }
        }
    }
}
