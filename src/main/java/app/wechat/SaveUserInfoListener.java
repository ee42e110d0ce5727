/*
 * Handles the confirm button after an auth result. On a relogin with user data, it saves the user
 * id and level locally and then posts the openid to the server. In every case the dialog held by
 * the shared auth state is closed.
 */
package app.wechat;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.ads2.ReadingState;
import com.nordetor.mjxqyy.utilitis.ParamBuilder;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.DispatchListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

 public final class SaveUserInfoListener implements View.OnClickListener
 {
    public final AuthResultTask state;
    public SaveUserInfoListener(AuthResultTask state)
    {
        this.state = state;
    }

    @Override
    public void onClick(View v)
    {
        // Both conditions are needed; without user data nothing can be saved, and the failure
        // toast shows instead.
        if (state.relogin && state.userInfo!=null)
        {
            // If MainActivity is not currently registered, nothing is saved or sent and no toast
            // appears, but the dialog is still closed below.
            MainActivity mainActivity = (MainActivity) MainApp.activeActivities.get("com.nordetor.mjxqyy.MainActivity");
            if (mainActivity!=null) {

                // Local id and level are stored before the request, so they persist even if the
                // request fails.
                MainApp.settings.saveUserId(state.activity,state.userInfo.userId);
                ReadingState.saveCurrentBook(state.activity,state.userInfo.userLevel);
                // The response goes to a DispatchListener with code 2 and this listener.
                HttpPostTask getUserInfo = new HttpPostTask(new DispatchListener(2, this));
                HashMap<String, String> postParams = ParamBuilder.of("funcid", String.valueOf(151), "openid", state.userInfo.openId);
                postParams.put("deviceid", MainApp.getDeviceUniqueId());
                getUserInfo.addCommonParams(postParams);
                getUserInfo.requestMode = 1;
                getUserInfo.url = "https://api.service.example/v3/Serve/saveuserinfo";
                getUserInfo.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
            }
        }
        else {
            Toast.makeText(state.activity, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including failure.
        Dialog dialog = state.dialog;
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }

    }
}
