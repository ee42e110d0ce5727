/*
 * Handles the back and forward buttons of the second exercise type. Back steps the studying index
 * down and returns to the word screen. Forward requires a chosen option, scores the attempt and
 * keeps the best star rating for the current exercise slot. It then navigates according to the
 * forward button's label.
 */
package com.nordetor.app.word;

import android.view.View;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class WordExercise2ClickListener implements View.OnClickListener {

    public final WordExercise2 exercise;

    public WordExercise2ClickListener(WordExercise2 exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        if (v == exercise.prevButton) {
            exercise.activity.beforeBackNavigation();
            // The index never drops below zero, so pressing back on the first word reopens that
            // same word.
            if (exercise.unitInfo.StudyingIndex > 0)
                exercise.unitInfo.StudyingIndex--;
            exercise.activity.navController.navigate(R.id.id_wordmain);
        } else if (v == exercise.nextButton) {
            if (exercise.selectedAnswer == -1) {
                exercise.activity.playWrong();
                Toast.makeText(exercise.activity, "请选择正确选项。", Toast.LENGTH_LONG).show();
                return;
            }

            exercise.activity.beforeBackNavigation();

            // 答案格式为 "序号^..."，未设置答案时按 -1 处理
            String answer = exercise.currentItem.answer;
            // The option number is the text before the first "^". A match earns 60 points,
            // otherwise 0. A null answer, or one without "^", becomes -1, which cannot match
            // because -1 was rejected above.
            int sep = answer != null ? answer.indexOf("^") : -1;
            double answerScore = Integer.parseInt(sep >= 0 ? answer.substring(0, sep) : "-1") == exercise.selectedAnswer ? 60 : 0;
            // The score field is subtracted from wordIndex and scaled to 40 points; with wordIndex
            // 5, score 1 and a correct answer, the total is 4 * 40 / 5 + 60 = 92.
            double total = (exercise.wordIndex - exercise.score) * 40.0 / exercise.wordIndex + answerScore;

            int star = CommonUtils.scoreToStars(total);
            // Only slots 0 and 1 keep scores. A higher star count replaces both the stars and the
            // score, which is stored as the total times ten, rounded (92 becomes 920). Statistics
            // are reported and updated only in that case.
            if (exercise.progress.curexer_index == 0) {
                if (star > exercise.progress.ex1score5) {
                    exercise.progress.ex1score5 = star;
                    exercise.progress.ex1score = (int) Math.round(total * 10.0);
                    exercise.reportStatistics();
                    exercise.updateStatistics();
                }
            } else if (exercise.progress.curexer_index == 1) {
                if (star > exercise.progress.ex2score5) {
                    exercise.progress.ex2score5 = star;
                    exercise.progress.ex2score = (int) Math.round(total * 10.0);
                    exercise.reportStatistics();
                    exercise.updateStatistics();
                }
            }

            // The button text decides the destination: 下一个 moves on to the next word, 继续 moves to
            // the next exercise entry, and 结束 opens the finish screen.
            if (exercise.nextButton.getText().equals("下一个")) {
                exercise.unitInfo.StudyingIndex++;
                exercise.activity.navController.navigate(R.id.id_wordmain);
            } else if (exercise.nextButton.getText().equals("继续")) {
                exercise.progress.curexer_index++;
                // Only question types 1 and 2 navigate; any other type stays on this screen even
                // though curexer_index has already been advanced.
                int type = exercise.progress.exercise.get(exercise.progress.curexer_index).qtype;
                switch (type) {
                    case 1:
                        exercise.activity.navController.navigate(R.id.id_wordexercise1);
                        break;
                    case 2:
                        exercise.activity.navController.navigate(R.id.id_wordexercise2);
                        break;
                }
            } else if (exercise.nextButton.getText().equals("结束")) {
                exercise.activity.navController.navigate(R.id.id_wordfinish);
            }
        }
    }

}
