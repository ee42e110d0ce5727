package app.dorralin.ui;

import android.app.Dialog;
import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import VeldaLix.MultiTypeHolder;

/**
 * 游戏链接对话框监听器
 * 关闭对话框并启动新游戏
 */
public final class GameLinkDialogListener implements View.OnClickListener {

    public final MultiTypeHolder dialogHolder;

    public GameLinkDialogListener(MultiTypeHolder dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    /**
     * Extra taps after dismissal do nothing, so startNewGame runs once per showing; tertiary must
     * hold a HomeImageCallback targeting an hbGameLink.
     */
    @Override
    public void onClick(View v) {
        // 检查对话框是否正在显示
        if (((Dialog) this.dialogHolder.primary).isShowing()) {
            // 关闭对话框
            ((Dialog) this.dialogHolder.primary).dismiss();
            // 获取游戏链接实例
            final hbGameLink gameLink = (hbGameLink) ((HomeImageCallback) this.dialogHolder.tertiary).payload;
            // 播放点击音效
            gameLink.activity.playClick();
            // 启动新游戏
            gameLink.startNewGame();
        }
    }
}
