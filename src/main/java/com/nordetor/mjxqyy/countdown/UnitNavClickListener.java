/*
 * Opens the unit selection destination, calling the activity's beforeBackNavigation first so that
 * it runs before navigation starts.
 */
package com.nordetor.mjxqyy.countdown;

import android.view.View;

import com.nordetor.mjxqyy.R;

/** 点击进入单元选择页 */
public final class UnitNavClickListener implements View.OnClickListener {
    public final AbdcMain main;

    public UnitNavClickListener(AbdcMain main) {this.main = main;}
    @Override
    public void onClick(View view) {
        AbdcMain fg = this.main;
        fg.activity.beforeBackNavigation();
        fg.activity.navController.navigate(R.id.id_abdcunit);
    }
}
