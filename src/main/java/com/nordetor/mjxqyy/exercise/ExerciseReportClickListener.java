/*
 * On a click with a positive index, marks MainApp.adManager data as dirty. It then starts an
 * HttpPostTask that adds an exercise entry from 132, the index and the unit id, all as strings,
 * and stores the result in owner.addTask.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class ExerciseReportClickListener implements View.OnClickListener {
    public final int index;
    public final exerType6 owner;

    public ExerciseReportClickListener(exerType6 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // An index of 0 or below leaves everything untouched.
        if (index <= 0) {
            return;
        }
        MainApp.adManager.dataDirty = true;
        Object shared = HttpPostTask.singleExecutor;
        owner.addTask = new HttpPostTask(owner.activity).addExercise(String.valueOf(132),
                String.valueOf(index),
                String.valueOf(owner.unitInfo._id));
    }
}
