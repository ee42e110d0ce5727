/*
 * Moves on from the reading screen: previous always goes back to the word main screen, and next
 * goes on to the writing screen.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordRead;

/**
 * 单词阅读导航监听器
 * 处理上一个/下一个按钮的点击事件
 */
public final class WordReadNavListener implements View.OnClickListener {

    public final hbWordRead wordRead;

    public WordReadNavListener(hbWordRead wordRead) {
        this.wordRead = wordRead;
    }

    @Override
    public void onClick(View v) {
        // 处理上一个按钮的点击事件
        if (v == wordRead.previousButton) {
            wordRead.activity.playClick();
            // 如果不是第一个单词，则减少索引
            if (appstate.ApiCodes.wordIndex > 0) {
                // At index 0 the index stays put, so previous reopens the main screen for the same
                // word.
                appstate.ApiCodes.wordIndex--;
            }
            wordRead.activity.navController.navigate(R.id.id_huibenwordmain);
        }
        // 处理下一个按钮的点击事件
        else if (v == wordRead.nextButton) {
            wordRead.activity.playClick();
            wordRead.activity.navController.navigate(R.id.id_huibenwordwrite);
        }
    }
}
