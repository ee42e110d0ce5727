/*
 * Turns a tap on a banner advert into an action chosen by its actionType: opening its link in a
 * viewer, or opening the app-market screen with that link as package name.
 */
package com.nordetor.app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class AdvClickListener implements View.OnClickListener {
    public final app.ads2.NoteRecord adv;
    public final HomeFragment fragment;

    public AdvClickListener(HomeFragment homeFragment, app.ads2.NoteRecord adv) {
        this.adv = adv;
        this.fragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        String s = (String) MainApp.settings.extras.get("LogTimes");
        // Taps do nothing while ads are disabled or logTimes is under the "LogTimes" extra, e.g.
        // extra "5" with logTimes 3.
        if (MainApp.adsDisabled || (s != null && MainApp.settings.logTimes < Integer.parseInt(s))) {
            return;
        }
        // Only types 0 and 1 act; links of three characters or fewer are ignored.
        if (adv.actionType == 0) {
            if (adv.link.length() > 3) {
                Uri uri = Uri.parse(adv.link);
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else if (adv.actionType == 1) {
            if (adv.link.length() > 3) {
                Bundle bundle = new Bundle();
                bundle.putString("packagename", adv.link);
                fragment.activity.navController.navigate(R.id.id_AppMarket, bundle);
            }
        }
    }
}
