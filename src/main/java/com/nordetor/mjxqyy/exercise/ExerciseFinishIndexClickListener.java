/*
 * Runs beforeBackNavigation, then reads an exercise index from the clicked view's tag. It stores
 * that index as the unit's StudyingIndex and asks exerFinish to navigate to that exercise.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

public final class ExerciseFinishIndexClickListener implements View.OnClickListener {
    public final exerFinish owner;

    public ExerciseFinishIndexClickListener(exerFinish owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.beforeBackNavigation();
        int Index = (int) view.getTag();
        owner.unitInfo.StudyingIndex = Index;
        exerFinish.navigateToExercise(owner,Index);
    }
}
