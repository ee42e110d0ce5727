/*
 * Click handler that stops the current audio, resets the current unit's dianduPosition to 0 and
 * only then navigates to the point-reading pages destination.
 */
package com.nordetor.mjxqyy.diandu;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class NavigateToPagesListener implements View.OnClickListener {
    public final trackFragment fragment;

    public NavigateToPagesListener(trackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.stopAudio();
        MainApp.adManager.currentUnit.dianduPosition = 0;
        fragment.activity.navController.navigate(R.id.id_diandupages);
    }
}
