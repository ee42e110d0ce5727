/*
 * Sends the score fixed at construction for an exerType2 unit to the server with code 132 and the
 * unit _id, after setting the ad manager's dataDirty flag.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class SubmitAnswerListener3 implements View.OnClickListener {
    public final exerType2 owner;
    public final int score;

    public SubmitAnswerListener3(exerType2 owner, int score) {
        this.owner = owner;
        this.score = score;
    }

    @Override
    public void onClick(View view) {
      int score=this.score;
      // Scores of 0 or less skip the post entirely, and no state changes.
      if (score>0){

          MainApp.adManager.dataDirty=true;
          Object executor= HttpPostTask.singleExecutor;
          exerType2 obj=this.owner;
          // The resulting task replaces the owner's pendingTask.
          obj.pendingTask=new HttpPostTask(obj.activity).addExercise(String.valueOf(132),String.valueOf(score),String.valueOf(obj.unitInfo._id));
      }

    }
}
