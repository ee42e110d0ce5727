package app.wechat;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.login.ContactUs;

/**
 * The "contact us" row: folds the WeChat account and QR code (filled by reply 98) in and out.
 */
public final class ContactToggleListener implements View.OnClickListener {
    public final ContactUs contactUs;

    public ContactToggleListener(ContactUs contactUs) {
        this.contactUs = contactUs;
    }

    @Override
    public void onClick(View v) {
        if (contactUs.wxLayout.getVisibility() == View.VISIBLE) {
            contactUs.wxLayout.setVisibility(View.GONE);
            contactUs.contactArrow.setImageResource(R.drawable.ic_arrow_down);
        } else {
            contactUs.wxLayout.setVisibility(View.VISIBLE);
            contactUs.contactArrow.setImageResource(R.drawable.ic_arrow_up);
        }
    }
}
