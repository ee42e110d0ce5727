/*
 * When the exerStart owner allows it through canReset, marks every item of the unit unanswered and
 * starts the unit over.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.userdata.BookInfo;

import java.util.Date;

public final class ResetExerciseClickListener implements View.OnClickListener {
    public final exerStart owner;

    public ResetExerciseClickListener(exerStart owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.canReset) {
            owner.activity.beforeBackNavigation();
            
            BookInfo.UnitInfo unitInfo = owner.unitInfo;
            int exerciseCount = unitInfo.m_exerlist.size();
            
            // An empty exercise list leaves the unit untouched and starts nothing.
            if (exerciseCount > 0) {
                for (int i = 0; i < exerciseCount; i++) {
                    ExerciseItem exerciseItem = unitInfo.m_exerlist.get(i);
                    exerciseItem.result = -1;
                    exerciseItem.userInput = "";
                    exerciseItem.score = -1;
                }
                
                // Index, state and start time are reset before startExercise runs, so it begins
                // from the first item with a fresh timestamp.
                unitInfo.StudyingIndex = 0;
                unitInfo.m_Exerstate = 0;
                unitInfo.m_ExerStarttime = new Date();
                
                exerStart.startExercise(owner);
            }
        }
    }
}
