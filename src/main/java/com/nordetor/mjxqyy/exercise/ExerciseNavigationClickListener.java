/*
 * Handles the previous and next buttons of an exerType1 page. Previous moves StudyingIndex back,
 * never below 0, and navigates again. Next scores the current item the first time only, records
 * the score locally and on the server, then advances or opens the finish page depending on the
 * next button's text.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.TextUtils;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class ExerciseNavigationClickListener implements View.OnClickListener {
    public final exerType1 owner;

    public ExerciseNavigationClickListener(exerType1 uDansEcole) {
        this.owner = uDansEcole;
    }

    @Override
    public void onClick(View view) {
        View clicked = view;
        exerType1 owner = this.owner;
       if (clicked == this.owner.prevButton) {//点击上一个

            owner.activity.beforeBackNavigation();
            BookInfo.UnitInfo unitInfo = owner.unitInfo;
         int index = unitInfo.StudyingIndex;//当前学习序号
            // At index 0 the index stays 0 and the same exercise is shown again.
            if (index > 0) {
                //序号-1
                --unitInfo.StudyingIndex;
            }

            exerType1.navigateToExercise(owner, unitInfo.StudyingIndex);//根据指定index导航到指定页面
        } else if (clicked == this.owner.nextButton) {//点击下一个
            int score = -1; //初始化分数
            int i = owner.selectedIndex;
            double bonus;//key匹配时的附加分

            // A negative selectedIndex means nothing was chosen, so the score stays -1 and that
            // value is what gets stored.
            if (i >= 0) {
                ExerciseItem item=owner.currentItem;
                String index = String.valueOf(item.answerIndex);
                if (!TextUtils.isEmpty(index)&&index.equals(String.valueOf(i)))//key与当前序号一致
                    bonus = 60.0D;
                else {
                    bonus =0.0D;
                }

                i=owner.total;//总数
                double correct = (double)(i-owner.wrongCount);
                // Example: total 5, wrongCount 1 and a matching answerIndex give 60 + 40 * 4 / 5 =
                // 92.0 before scoreToStars; without the match the value is 32.0.
                score = CommonUtils.scoreToStars(bonus + 40.0D * correct / (double)i);
            }
            owner.activity.beforeBackNavigation();
           ExerciseItem item = owner.currentItem;
            // Only an item with a negative score is scored, so returning to an answered item keeps
            // its first score and sends nothing.
            if (item.score < 0) {//具体练习的分数
                item.score = score;  //设值
                item.userInput = String.valueOf(owner.selectedIndex);
                //更新练习
                if (owner.unitInfo._id > 0) {
                    // Only units with an _id above 0 reach here. The unit is flagged as updated,
                    // and the item is posted with code 130 and a fixed "0" ahead of the user
                    // input.
                    owner.unitInfo.dataupdated = true;
                    String itemId = String.valueOf(owner.currentItem.index);
                    String typeId = String.valueOf(owner.currentItem.id);
                    String score_st = String.valueOf(owner.currentItem.score);
                    String indexText = "0";
                    String nextIndexText = owner.currentItem.userInput;
                    (new HttpPostTask(owner.activity)).submitExercise(String.valueOf(130), itemId, typeId, score_st, indexText, nextIndexText);
                }
                // The item is marked answered on this first scoring pass only.
                item.answered = true;
            }

            //判断是否继续，是否结束，并实行后续操作
         if (owner.nextButton.getText().equals("继续")) {
                // Reached when the text is 继续: the index moves forward by one and the next
                // exercise loads. 结束 opens the finish page instead, and any other text does
                // nothing.
                BookInfo.UnitInfo unitInfo = owner.unitInfo;
                ++unitInfo.StudyingIndex;
                exerType1.navigateToExercise(owner, unitInfo.StudyingIndex);
            }else if (owner.nextButton.getText().equals("结束")){
                owner.activity.navController.navigate(R.id.id_exerfinish);
            }

        }


    }
}
