/*
 * Starts an exercise session for the owner's unit. It attaches the owner's exercise list to the
 * unit and posts the unit id and every exercise id to the exerinit endpoint on the cached
 * executor. It then resets the unit's progress and opens the first exercise. The post is fired
 * without waiting for its result, so the local state changes straight after it is queued.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class ExerStartInitListener implements View.OnClickListener {
    public final exerStart owner;

    public ExerStartInitListener(exerStart owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        exerStart ex = this.owner;
        ex.activity.hideKeyboard();
        BookInfo.UnitInfo ui = ex.unitInfo;
        ui.m_exerlist = ex.exerciseList;

        HashMap<String, String> args = new HashMap<>();
        args.put("unitid", String.valueOf(ui._id));
        int size = ex.exerciseList.size();
        args.put("size", String.valueOf(size));
        // Each exercise id goes under a positional key, so a 3-item list sends size=3 plus item0,
        // item1 and item2.
        for (int i = 0; i < size; i++) {
            ExerciseItem item = ex.exerciseList.get(i);
            String kid = "item" + i;
            args.put(kid, String.valueOf(item.id));
        }

        HttpPostTask task = new HttpPostTask(ex.activity);
        args.put("funcid", String.valueOf(129));
        task.addCommonParams(args);
        task.requestMode = 1;
        task.url = "https://app.server.example/v3/" + "exerdata/exerinit";
        String[] urlParams = {};
        Executor pool = HttpPostTask.cachedExecutor;
        task.executeOnExecutor(pool, urlParams);

        // The post above is sent even for an empty list, but only a nonempty list resets
        // StudyingIndex, state and start time and starts the exercise.
        if (ui.m_exerlist.size() > 0) {
            ui.StudyingIndex = 0;
            ui.m_Exerstate = 0;
            ui.m_ExerStarttime = new Date();
            exerStart.startExercise(ex);
        }
    }
}
