/*
 * A tap first runs the activity's beforeBackNavigation. It then navigates to home unless the
 * current fragment's pageKey is already HOME, in which case nothing more happens.
 */
package app.ads;

import android.view.View;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

public final class HomeNavClickListener implements View.OnClickListener{

    public final MainActivity activity;

    public HomeNavClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.beforeBackNavigation();
        String sel26 = activity.fragment.pageKey;
        if (!sel26.equals("HOME")) {
            activity.navController.navigate(R.id.id_home);
        }
    }
}
