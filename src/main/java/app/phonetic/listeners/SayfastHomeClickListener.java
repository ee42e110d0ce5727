package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticSayfast;

/** 返回音标首页 */
public final class SayfastHomeClickListener implements View.OnClickListener {
    public final PhoneticSayfast spd;
    public SayfastHomeClickListener(PhoneticSayfast spd) { this.spd = spd; }

    @Override public void onClick(View v) {
        // activity and its navController must be set before the click, or this throws.
        spd.activity.navController.navigate(R.id.id_phonetichome);
    }
}
