/*
 * Reveals the current item's hint while the hint label still shows the 点击提示 prompt, counts the use
 * and restarts the owner's timer.
 */
package com.nordetor.mjxqyy.exercise;

import android.text.TextUtils;
import android.view.View;

public final class HintClickListener2 implements View.OnClickListener {
    public final exerType2 owner;

    public HintClickListener2(exerType2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        exerType2 owner = this.owner;
        if (owner.hintText.getText().equals("点击提示")) {//说明未点击
            ++owner.hintUsed;//先计数+1
            ++owner.hintIndex;//提示指数+1
         String hintText = owner.currentItem.answer;//获取提示文字内容
            if (!TextUtils.isEmpty(hintText)) {//不为空时
                // Keeps the text after the first ^, so "cat^c_t" gives "c_t". Without a ^, indexOf
                // is -1 and the whole answer is shown. Both counters rise even when the answer is
                // empty.
                hintText = hintText.substring(hintText.indexOf("^") + 1);//截取^之后的文本
                owner.hintText.setText(hintText);//正文设置提示
            }

            owner.timer.cancel();//计时器取消
            owner.timer.start();//计时器启动
        }

    }
}
