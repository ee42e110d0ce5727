/*
 * Marks the owner's unit exercise as finished and opens the finish screen. This happens only after
 * owner.dataLoaded is set and the unit's exercise list has at least one entry; otherwise the click
 * is ignored.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo.UnitInfo;

public final class ExerciseBookFinishClickListener implements View.OnClickListener {
    public final exerBook owner;

    public ExerciseBookFinishClickListener(exerBook owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!owner.dataLoaded) {
            return;
        }
        UnitInfo book = owner.bookInfo;

        final int size = book.m_exerlist.size();
        if (size <= 0) {
            return;
        }
        owner.activity.beforeBackNavigation();
        owner.activity.navController.navigate(R.id.id_exerfinish);
        // m_Exerstate becomes 1 only after both guards pass and navigation has been requested.
        book.m_Exerstate = 1;
    }
}
