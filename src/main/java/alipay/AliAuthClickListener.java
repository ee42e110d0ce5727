/*
 * On each click, builds a new HttpPostTask bound to the activity, adds a funcid parameter plus the
 * common parameters, sets request mode 1 and the endpoint, then runs the task on the shared cached
 * executor with an empty argument array.
 */
package alipay;

import android.view.View;

import com.nordetor.mjxqyy.aliapi.Alifind;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

public final class AliAuthClickListener implements View.OnClickListener {

    public final Alifind activity;

    public AliAuthClickListener(Alifind alifind) {
        this.activity = alifind;
    }

    @Override
    public void onClick(View v) {
        HttpPostTask task = new HttpPostTask(activity);
        String json = String.valueOf(43);
        HashMap<String, String> param = new HashMap<>();
        param.put("funcid", json);
        task.addCommonParams(param);
        task.requestMode = 1;
        task.url = "https://app.example/v3/ALIpay/findaliauth";
        String[] array = new String[0];
        task.executeOnExecutor(HttpPostTask.cachedExecutor, array);
    }
}
