package app.dorralin.ui;

import android.app.Dialog;
import android.view.View;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbWordMain;

/**
 * 单词主界面对话框监听器
 * 处理单词主界面对话框的显示操作
 */
public final class WordMainDialogListener implements View.OnClickListener {

    public final hbWordMain wordMain;

    public WordMainDialogListener(hbWordMain wordMain) {
        this.wordMain = wordMain;
    }

    /**
     * Width is 88% of MainApp.screenWidth, e.g. 1000 gives 880, and -2 is WRAP_CONTENT. Content
     * is set on the window before show(). With cancelable false, the back key cannot dismiss it.
     * Nothing is shown if the dialog or its window is null.
     */
    @Override
    public void onClick(View v) {
        // 播放点击音效
        wordMain.activity.playClick();
        // 创建单词对话框
        SettingsDialogListener dialog = new SettingsDialogListener(wordMain.activity, wordMain.letterSound, wordMain.animateWord);
        // 如果对话框存在且窗口可用
        if (dialog.dialog != null && dialog.dialog.getWindow() != null) {
            // 设置对话框内容视图
            dialog.dialog.getWindow().setContentView(dialog.view);
            // 宽度取 MainApp.screenWidth 的 88%，高度自适应
            dialog.dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88), -2);
            // 不可取消
            dialog.dialog.setCancelable(false);
            // 显示对话框
            dialog.dialog.show();
        }
    }
}
