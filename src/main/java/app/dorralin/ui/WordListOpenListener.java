/*
 * Opens the word main screen from the word list, first resetting the shared static word index to 0
 * and pointing the shared word list at this screen's words, then navigating.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordList;

/**
 * 单词列表打开监听器
 */
public final class WordListOpenListener implements View.OnClickListener {

    public final hbWordList wordList;

    public WordListOpenListener(hbWordList wordList) {
        this.wordList = wordList;
    }

    @Override
    public void onClick(View v) {
        // 播放点击音效
        wordList.activity.playClick();

        // 重置单词索引
        appstate.ApiCodes.wordIndex = 0;
        // 设置当前单词列表
        appstate.ApiCodes.wordList = wordList.words;

        // 导航到单词主界面
        wordList.activity.navController.navigate(R.id.id_huibenwordmain);
    }
}
