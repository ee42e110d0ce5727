/*
 * Toggles the track fragment between normal page taps and start/end range selection when its
 * button is clicked, stopping any audio first.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import com.nordetor.mjxqyy.utilitis.CommonUtils;

public final class StartEndClickListener implements View.OnClickListener {
    public final trackFragment fragment;

    public StartEndClickListener(trackFragment trackfragment) {
        this.fragment = trackfragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        trackFragment trackfragment = this.fragment;
        trackfragment.activity.stopAudio();
        int i2 = trackfragment.playMode;
        // From mode 0 or 10 it enters mode 1, where the next page tap picks the range start. From
        // any other mode it returns to 0.
        if (i2 == 0 || i2 == 10) {
            trackFragment.setPlayMode(trackfragment, 1);
            CommonUtils.showMessageDialog(trackfragment.activity, "请点击选择起始和终止词条。");
            return;
        }
        trackFragment.setPlayMode(trackfragment, 0);
    }
}
