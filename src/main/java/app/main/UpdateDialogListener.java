/*
 * Handles both buttons of the install-permission dialog built in ActionDispatcher; the action
 * follows the choice fixed at construction, not the which argument.
 */
package app.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.nordetor.mjxqyy.settings.sysInfo;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 opens the settings screen, and any other value declines.
     */
    public final int choice;
    public final sysInfo settings;

    public UpdateDialogListener(sysInfo settings, int choice){
        this.choice = choice;
        this.settings = settings;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.choice) {
            case 0: {
                sysInfo sysInfo = this.settings;
                    // 是的，可以请求安装未知应用来源的权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + sysInfo.activity.getPackageName()));
                    // Opens the unknown-sources settings for this package; the outcome returns to
                    // sysInfo under request code 3.
                    sysInfo.startActivityForResult(intent, 3);
                    sysInfo.dialog.dismiss();
                    break;
            }
            default: {
                sysInfo sysInfo = this.settings;
                    // 拒绝授权请求
                    Toast.makeText(sysInfo.activity, "您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
                    sysInfo.dialog.dismiss();
                    break;
            }
        }
    }

}
