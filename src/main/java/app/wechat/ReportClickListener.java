package app.wechat;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.login.ContactUs;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.HashMap;

/**
 * The "report" row: a shown text is folded away locally; otherwise the report page is requested
 * (funcid 109) and shown by ContactUs when it arrives.
 */
public final class ReportClickListener implements View.OnClickListener {
    public final ContactUs contactUs;

    public ReportClickListener(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void onClick(View v) {
        if (contactUs.reportText.getVisibility() == View.VISIBLE) {
            contactUs.reportText.setVisibility(View.GONE);
            contactUs.reportArrow.setImageResource(R.drawable.ic_arrow_down);
            return;
        }
        HttpPostTask reportTask = new HttpPostTask(contactUs.activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", String.valueOf(109));
        reportTask.addCommonParams(params);
        reportTask.requestMode = 1;
        reportTask.url = "https://app.example/v3/Ufiles/gethtml";
        reportTask.executeOnExecutor(HttpPostTask.cachedExecutor);
    }
}
