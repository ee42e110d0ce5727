/*
 * Replaces the 点击提示 prompt on an exerType9 page with the String tag of the tapped view, and
 * restarts the page timer when one exists.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.CountDownTimer;
import android.view.View;

public final class HintTagClickListener implements View.OnClickListener {
    public final exerType9 owner;

    public HintTagClickListener(exerType9 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType9 owner = this.owner;
        // Once the prompt text is replaced, further taps do nothing until the label reads 点击提示
        // again.
        if (owner.hintText.getText().equals("点击提示")) {
            String tagText = (String) view.getTag();//获取提示标签值
            owner.hintText.setText(tagText);//设置文字正文为提示标签值
            //重新启动计时器
            CountDownTimer timer = owner.timer;
            if (timer != null) {
                timer.cancel();
                timer.start();
            }
        }

    }
}
