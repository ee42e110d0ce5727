/*
 * Dispatches taps on the system-info page after a click sound. Logout and clear-cache each open a
 * ConfirmDialog with ActionDispatcher(0, this), passing 6 and 10 respectively. Exit and sound
 * settings act directly, and recover-user fetches app info with id 92. The update item shows a
 * download-choice dialog only when updateInfo is null.
 */
package app.main;

import android.app.AlertDialog;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.settings.sysInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;

/**
 * sysInfo 页面各项的点击处理
 */
public final class SysInfoClickListener implements View.OnClickListener {

    /**
     * Page that DownloadChoiceListener also reaches through this listener's field.
     */
    public final sysInfo info;

    public SysInfoClickListener(sysInfo owner) {
        this.info = owner;
    }

    @Override
    public void onClick(View v) {
        info.activity.playClick();
        int id = v.getId();
        if (id == R.id.llLogout) {
            // The confirm action is delegated to ActionDispatcher; only the number passed to
            // ConfirmDialog separates this dialog from the clear-cache one.
            new ConfirmDialog(info.activity,
                    "注销后，您将退出App，您将在本应用的所有个人登录信息、学习记录、购买记录将会被清除，但应用不会从您的手机中删除。下次登录时系统将会把您作为全新的用户。",
                    "确定要注销吗？",
                    6,
                    new ActionDispatcher(0, this)).show();
        } else if (id == R.id.llExit) {
            MainApp.exitApp();
        } else if (id == R.id.llClearCache) {
            new ConfirmDialog(info.activity,
                    "清除缓存后，再进行学习将重新下载资料，需要消耗一定的网络流量。",
                    "确定要清除吗？",
                    10,
                    new ActionDispatcher(0, this)).show();
        } else if (id == R.id.llFindBackUser) {
            new HttpPostTask(info.activity).fetchAppInfo(String.valueOf(92));
        } else if (id == R.id.llUpdate) {
            // With a non-null updateInfo, a tap on update does nothing beyond the click sound.
            if (info.updateInfo == null) {
                // The positive button passes mode 1 for local download; the negative button passes
                // mode 0 for browser download.
                new AlertDialog.Builder(info.activity).setTitle("更新App").setMessage("请选择安装包下载方式。")
                        .setPositiveButton("本地下载", new DownloadChoiceListener(this, 1))
                        .setNegativeButton("浏览器下载", new DownloadChoiceListener(this, 0))
                        .show();
            }
        } else if (id == R.id.llSoundSetting) {
            info.activity.navController.navigate(R.id.id_SoundSetting);
        }
    }
}
