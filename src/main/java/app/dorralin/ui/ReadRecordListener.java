/*
 * Asks once for the RECORD_AUDIO permission from the word-reading screen, passing itself inside a
 * HomeImageCallback so the result can be handled later.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbWordRead;

/**
 * 阅读录音监听器
 * 处理录音权限请求和录音操作
 */
public final class ReadRecordListener implements View.OnClickListener {

    public final hbWordRead wordRead;

    public ReadRecordListener(hbWordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        // 如果已经点击过录音按钮，不执行操作
        if (this.wordRead.clickCount != 0) {
            // clickCount is set before the request, so repeated taps are ignored until it is back
            // at zero.
            return;
        }

        // 标记已点击录音按钮
        this.wordRead.clickCount = 1;

        // 请求录音权限
        this.wordRead.activity.requestPermission(
                9,              // 权限请求码
                new HomeImageCallback(21, this),  // 回调，包含this引用
                "android.permission.RECORD_AUDIO"  // 录音权限
        );
    }
}
