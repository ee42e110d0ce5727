/*
 * Click handler that takes the picture-book main screen to the word list destination through the
 * activity's nav controller, without playing a click sound.
 */
package app.dorralin.ui;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbMain;

/**
 * 绘本主界面列表监听器
 * 处理从主界面到单词列表的导航
 */
public final class DorralinMainListListener implements View.OnClickListener {

    public final hbMain wordMain;

    public DorralinMainListListener(hbMain wordMain) {
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        // 导航到单词列表页面
        wordMain.activity.navController.navigate(R.id.id_huibenwordlist);
    }
}
