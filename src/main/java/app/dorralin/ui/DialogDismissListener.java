package app.dorralin.ui;

import android.app.Dialog;
import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import VeldaLix.MultiTypeHolder;

/**
 * 对话框关闭监听器
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final MultiTypeHolder dialogHolder;

    public DialogDismissListener(MultiTypeHolder dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check makes a second tap after dismissal do nothing, so navigation runs
        // once per showing.
        if (((Dialog) this.dialogHolder.primary).isShowing()) {
            ((Dialog) this.dialogHolder.primary).dismiss();
            // tertiary must hold a HomeImageCallback whose target is an hbGameLink; any other type
            // fails the cast here.
            final hbGameLink gameLink = (hbGameLink) ((HomeImageCallback) this.dialogHolder.tertiary).payload;
            // 播放点击音效
            gameLink.activity.playClick();
            // 跳转到单词列表页面
            gameLink.activity.navController.navigate(R.id.id_huibenwordlist);
        }
    }
}
