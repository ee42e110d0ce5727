/*
 * Returns from the word main screen to the word list destination after the click sound; the shared
 * word index and list are left unchanged.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordMain;

/**
 * 单词主界面列表监听器
 * 处理从单词主界面到单词列表的导航
 */
public final class WordMainToListListener implements View.OnClickListener {

    public final hbWordMain wordMain;

    public WordMainToListListener(hbWordMain wordMain) {
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        // 播放点击音效
        wordMain.activity.playClick();
        // 导航到单词列表页面
        wordMain.activity.navController.navigate(R.id.id_huibenwordlist);
    }
}
