/*
 * Stops audio and leaves the finish screen for either the exercise start page or the book list,
 * chosen by the unit id.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class FinishButtonClickListener implements View.OnClickListener {

    public final exerFinish fragment;

    public FinishButtonClickListener(exerFinish fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.stopAudio();
        // 单元编号为 -400 时返回练习书目页面
        if (fragment.unitInfo._id == -400) {
            fragment.activity.navController.navigate(R.id.id_exerbook);
        }
        else {
            fragment.activity.navController.navigate(R.id.id_exerstart);
        }
    }
}
