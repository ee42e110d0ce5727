/*
 * Click handler bound to one numbered entry of exerType9. For a positive index it marks the ad
 * manager's data dirty and starts an HTTP post that records the exercise with code 132, the entry
 * index and the unit id. The task is kept on the host as pendingTask.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class ExerciseIndexClickListener implements View.OnClickListener {
    public final exerType9 host;
    public final int index;

    public ExerciseIndexClickListener(exerType9 host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        int index = this.index;
        // An index of 0 or below does nothing: no flag is set and no request is made.
        if (index > 0) {
            MainApp.adManager.dataDirty = true;
            Object singleExecutor = HttpPostTask.singleExecutor;
            exerType9 host = this.host;
            MainActivity activity = host.activity;
            host.pendingTask = new HttpPostTask(activity)
                    .addExercise(String.valueOf(132), String.valueOf(index), String.valueOf(host.unitInfo._id));
        }
    }
}
