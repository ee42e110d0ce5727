/*
 * Flips the word main screen's image on click through the static hbWordMain.flipImage, with no
 * click sound or other state change.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.dorralin.hbWordMain;

/**
 * 单词主界面动作监听器
 */
public final class WordMainActionListener implements View.OnClickListener {

    public final hbWordMain wordMain;

    public WordMainActionListener(hbWordMain wordMain) {
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        // 执行图片翻转
        hbWordMain.flipImage(this.wordMain);
    }
}
