/*
 * Posts the score given at construction for an exerType15 unit, using code 132 and the unit _id,
 * and marks the ad manager's data as dirty.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class SubmitAnswerListener2   implements View.OnClickListener {
    public final exerType15 owner;
    public final int score;

    public SubmitAnswerListener2(exerType15 owner, int score) {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
       int score=this.score;
        // Only positive scores are sent; 0 or below makes the click do nothing at all.
        if (score>0){
            MainApp.adManager.dataDirty=true;
            Object executor = HttpPostTask.singleExecutor;
            exerType15 owner2 = this.owner;
            // The task returned by addExercise is stored on the owner as pendingTask, overwriting
            // the previous value.
            owner2.pendingTask = (new
                    HttpPostTask(owner2.activity)).addExercise(String.valueOf(132), String.valueOf(score), String.valueOf(owner2.unitInfo._id));
        }
    }

}
