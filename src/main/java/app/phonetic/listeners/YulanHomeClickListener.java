package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticYulan;

/** 预览 — 返回首页 */
public final class YulanHomeClickListener implements View.OnClickListener {
    public final PhoneticYulan yulan;
    public YulanHomeClickListener(PhoneticYulan yulan) { this.yulan = yulan; }

    @Override public void onClick(View v) {
        // activity and its navController must be set before the click, or this throws.
        yulan.activity.navController.navigate(R.id.id_phonetichome);
    }
}
