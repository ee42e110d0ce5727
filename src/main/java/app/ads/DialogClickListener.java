/*
 * Acts as the button handler for the splash screen's install dialog, with kind choosing the action
 * and the pressed button ignored; any kind other than 0 or 1 does nothing.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.application.MainApp;


/**
 * Kinds 0 and 1 expect a SplashActivity as owner.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;

    public DialogClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SplashActivity activity = (SplashActivity) this.owner;
                // The package URI opens the settings screen on this app's own unknown-sources
                // switch; the outcome returns to the activity's onActivityResult with request code
                // 3.
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                activity.startActivityForResult(intent, 3);
                activity.installDialog.dismiss();
                break;
            case 1:
                SplashActivity activity1 = (SplashActivity) this.owner;
                // Shows a short refusal notice, closes the dialog, then exits the whole app
                // through MainApp.
                Toast.makeText(activity1, "您拒绝了权限申请，无法使用应用。", Toast.LENGTH_SHORT).show();
                activity1.installDialog.dismiss();
                MainApp.exitApp();
                break;
        }

    }
}
