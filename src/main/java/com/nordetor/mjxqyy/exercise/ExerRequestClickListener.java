/*
 * On click, sends an addExercise request through HttpPostTask for itemId and the unit's _id, and
 * keeps the task in owner.request.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

public final class ExerRequestClickListener implements View.OnClickListener {
    public final exerType16 owner;
    public final int itemId;

    public ExerRequestClickListener(exerType16 fragment16, int req) {
        this.owner = fragment16;
        this.itemId = req;
    }

    @Override
    public void onClick(View v) {
        // An itemId of 0 or below makes the click do nothing. Otherwise
        // MainApp.adManager.dataDirty is set before the request is created.
        if(this.itemId > 0){
            MainApp.adManager.dataDirty = true;
            this.owner.request = new HttpPostTask(this.owner.activity).addExercise(String.valueOf(132), String.valueOf(itemId), String.valueOf(this.owner.unitInfo._id));
        }
    }
}
