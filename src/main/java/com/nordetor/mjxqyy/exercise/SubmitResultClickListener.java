/*
 * Posts an exercise record for the exerType11 owner's unit through HttpPostTask and keeps the
 * returned request tag on the owner.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class SubmitResultClickListener implements View.OnClickListener {
    public final exerType11 owner;
    public final int index;

    public SubmitResultClickListener(exerType11 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Only a positive index is sent, so zero or a negative index ignores the click;
        // adManager.dataDirty is set before posting.
        if (index > 0) {
            MainApp.adManager.dataDirty = true;
            Object sharedState = HttpPostTask.singleExecutor;
            // All three arguments are sent as strings: a fixed 132, this listener's index and the
            // unit id.
            owner.requestTag = new HttpPostTask(owner.activity).addExercise(
                    String.valueOf(132),
                    String.valueOf(index),
                    String.valueOf(owner.unitInfo._id)
            );
        }
    }
}
