/*
 * Moves between words from the word main screen: previous steps the shared static index back and
 * reloads the main destination, and next goes on to the reading screen with the index unchanged.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordMain;

/**
 * 单词主界面导航监听器
 * 处理上一个/下一个按钮的点击事件
 */
public final class WordMainNavListener implements View.OnClickListener {

    public final hbWordMain wordMain;

    public WordMainNavListener(hbWordMain wordMain) {
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        // 处理上一个按钮的点击事件
        if (v == this.wordMain.prevButton) {
            // 如果不是第一个单词
            if (appstate.ApiCodes.wordIndex > 0) {
                // At the first word, previous does nothing, not even the click sound.
                this.wordMain.activity.playClick();
                appstate.ApiCodes.wordIndex--;
                this.wordMain.activity.navController.navigate(R.id.id_huibenwordmain);
            }
        }
        // 处理下一个按钮的点击事件
        else if (v == this.wordMain.nextButton) {
            this.wordMain.activity.playClick();
            this.wordMain.activity.navController.navigate(R.id.id_huibenwordread);
        }
    }
}
