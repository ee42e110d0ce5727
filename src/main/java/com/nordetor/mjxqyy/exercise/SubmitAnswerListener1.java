/*
 * On click, reports a fixed score for an exerType14 unit to the server with code 132. The score is
 * set at construction, so an instance always sends the same value.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class SubmitAnswerListener1 implements View.OnClickListener {
    public final exerType14 owner;
    public final int score;

    public SubmitAnswerListener1(exerType14 owner, int score) {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
        int score=this.score;
        // A zero or negative score sends nothing and leaves dataDirty and pendingTask untouched.
        if (score>0){
            MainApp.adManager.dataDirty=true;
            Object executor= HttpPostTask.singleExecutor;
            exerType14 obj=this.owner;
            // The returned task is kept in the owner's pendingTask, replacing any earlier one.
            obj.pendingTask= new HttpPostTask(obj.activity).addExercise(String.valueOf(132),String.valueOf(score),String.valueOf(obj.unitInfo._id));
        }
    }
}
