/*
 * Click handler that runs the exercise page's back-navigation hook, then sends the navigation
 * controller to the first word-exercise destination.
 */
package com.nordetor.app.word;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class WordExerciseNextListener implements View.OnClickListener {
    public final WordExercise2 page;
    public WordExerciseNextListener(WordExercise2 page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        page.activity.beforeBackNavigation();
        page.activity.navController.navigate(R.id.id_wordexercise1);
    }
}
