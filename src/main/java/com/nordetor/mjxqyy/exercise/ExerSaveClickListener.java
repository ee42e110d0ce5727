/*
 * On click, marks MainApp.adManager data as dirty and starts an addExercise HTTP post with 132,
 * this listener's index and the unit's _id, keeping the task in fragment.apiTask.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;

public final class ExerSaveClickListener implements View.OnClickListener {

    public final exerType5 fragment;
    public final int index;

    public ExerSaveClickListener(exerType5 fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        int formerNum = this.index;
        // An index of zero or less does nothing.
        if (formerNum > 0) {
            MainApp.adManager.dataDirty = true;
            fragment.apiTask = new com.nordetor.mjxqyy.utilitis.HttpPostTask(fragment.activity).
                    addExercise(
                            String.valueOf(132),
                            String.valueOf(formerNum),
                            String.valueOf(fragment.unitInfo._id)
                    );
        }
    }
}
