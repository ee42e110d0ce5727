// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk:alipaysdk-android), a sign-in service that can't be had here: every authorisation answers "6001" (cancelled), so nobody is ever signed in.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers at once, as the SDK does when the user backs out: resultStatus "6001", no auth code.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
