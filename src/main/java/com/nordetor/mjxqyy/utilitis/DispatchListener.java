package com.nordetor.mjxqyy.utilitis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.MultiHolder;

/**
 * Handles the reply of one request made outside a screen; kind says which:
 * 1 = last login device (funcid 152, owner a TaskRunner whose target is a BaseFragment): payload
 *     [lastDeviceId, notice]; when the account was last used on another device the 8-second notice
 *     is shown and the app exits after it;
 * 2 = user info saved after a relogin (funcid 151): the app restarts at Advert (hasadv 0).
 * The reply is [status, message, funcid, nonce, payload]; a status other than 0 shows message.
 */
public final class DispatchListener implements ResultCallback {
    public final int kind;
    public final Object owner;

    public DispatchListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponse result) {
        JSONArray reply;
        try {
            reply = new JSONArray(result.body);
        } catch (JSONException e) {
            return;
        }
        Context context = MainApp.instance;
        if (reply.optInt(0, -1) != 0) {
            String message = reply.optString(1, "");
            if (!message.isEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (kind) {
            case 1: {
                JSONArray payload = reply.optJSONArray(4);
                if (payload == null) {
                    return;
                }
                String lastDevice = payload.optString(0, "");
                if (lastDevice.isEmpty() || lastDevice.equals(MainApp.getDeviceUniqueId())) {
                    return;
                }
                Activity activity = ((BaseFragment) ((app.dispatch.TaskRunner) owner).target).getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new MultiHolder(activity, payload.optString(1, ""), true, new HomeImageCallback(5, this)).showDialog();
                break;
            }
            default: {
                MainApp.finishActivities();
                Intent intent = new Intent(MainApp.instance, Advert.class);
                intent.putExtra("hasadv", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApp.instance.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onCancel() {
    }
}
