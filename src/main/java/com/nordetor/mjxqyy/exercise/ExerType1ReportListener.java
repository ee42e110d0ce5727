/*
 * Report button for one type-1 exercise position. For a position above 0 it marks the shared ad
 * manager's data as dirty. It then stores in the host's pendingRequest what an HttpPostTask
 * addExercise call returns for function id 132, the position and the unit id.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class ExerType1ReportListener implements View.OnClickListener {
    public final exerType1 host;
    public final int position;

    public ExerType1ReportListener(exerType1 owner, int position) {
        this.host = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int pos = this.position;
        // A position of 0 or below leaves everything unchanged.
        if (pos > 0) {
            MainApp.adManager.dataDirty = true;
            Object pool = HttpPostTask.singleExecutor;
            exerType1 owner = this.host;
            this.host.pendingRequest = new HttpPostTask(owner.activity)
                    .addExercise(
                            String.valueOf(132),
                            String.valueOf(this.position),
                            String.valueOf(this.host.unitInfo._id));
        }

    }
}
