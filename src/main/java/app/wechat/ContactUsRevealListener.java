/*
 * Handles taps on the service-code row of the contact screen, toggling between masked and revealed
 * states. The view's tag records the state: nonzero means revealed, 0 means masked. A tap while
 * revealed masks the text locally, and a tap while masked sends a request for a service code.
 */
package app.wechat;

import android.os.Build;
import android.view.View;

import com.nordetor.mjxqyy.utilitis.ParamBuilder;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.login.ContactUs;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.security.SecureRandom;
import java.util.HashMap;

 public final class ContactUsRevealListener implements View.OnClickListener
 {
    public final ContactUs contactUs;
    public ContactUsRevealListener(ContactUs user)
    {
        contactUs = user;
    }

    @Override
    public void onClick(View v)
    {
        // The tag must already hold an Integer, because the cast unboxes it; a nonzero value means
        // the code is currently revealed.
        boolean isShown = (int)contactUs.serviceText.getTag() != 0;

        if (isShown)
        {
            // Masking is purely local: the text, the tag and the arrow icon are reset here with no
            // network call.
            contactUs.serviceText.setText("******");
            contactUs.serviceText.setTag(0);
            contactUs.serviceArrow.setImageResource(R.drawable.ic_arrow_down);
        }
        else
        {
            // Ask the server for a service code
            HttpPostTask serviceCodeTask = new HttpPostTask(contactUs.activity);
            HashMap<String, String> postParams = ParamBuilder.of("funcid", String.valueOf(68), "marketid", "A");
            postParams.put("bookid", String.valueOf(MainApp.adManager.bookId));
            postParams.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
            postParams.put("mobileinfo", CommonUtils.getDeviceInfo());
            postParams.put("deviceid", MainApp.getDeviceUniqueId());
            // nextInt(899999) yields 0 to 899998, so adding 100000 gives 100000 to 999998, always
            // six digits.
            postParams.put("servcode", String.valueOf(new SecureRandom().nextInt(899999) + 100000));
            postParams.put("innerversion", "10000600");
            serviceCodeTask.addCommonParams(postParams);
            serviceCodeTask.requestMode = 1;
            serviceCodeTask.url = "https://api.service.example/v3/Serve/servicecode";
            // This branch changes none of the text, tag or arrow itself; it only sends the request
            // on the shared cached executor.
            serviceCodeTask.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
        }
    }
}
