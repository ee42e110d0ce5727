/*
 * Starts the exercises of the exerBook owner's unit by navigating to the screen for the first
 * exercise's type, but only after the owner reports its data loaded.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.userdata.BookInfo;

public final class StartExerciseClickListener implements View.OnClickListener {
    public final exerBook owner;

    public StartExerciseClickListener(exerBook owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.dataLoaded) {
            BookInfo.UnitInfo unitInfo = owner.bookInfo;
            // An empty list does nothing, not even beforeBackNavigation.
            if (unitInfo.m_exerlist.size() > 0) {
                owner.activity.beforeBackNavigation();
                // Index and state are reset before the switch, so they change even when no
                // destination follows.
                unitInfo.StudyingIndex = 0;
                unitInfo.m_Exerstate = 0;
                // Each type goes to the destination with the same number, except types 11 and 13,
                // which share id_exertype11; a type with no case, such as 10 or 12, navigates
                // nowhere.
                switch (unitInfo.m_exerlist.get(0).type) {
                    case 1:
                        owner.activity.navController.navigate(R.id.id_exertype1);
                        break;
                    case 2:
                        owner.activity.navController.navigate(R.id.id_exertype2);
                        break;
                    case 3:
                        owner.activity.navController.navigate(R.id.id_exertype3);
                        break;
                    case 4:
                        owner.activity.navController.navigate(R.id.id_exertype4);
                        break;
                    case 5:
                        owner.activity.navController.navigate(R.id.id_exertype5);
                        break;
                    case 6:
                        owner.activity.navController.navigate(R.id.id_exertype6);
                        break;
                    case 7:
                        owner.activity.navController.navigate(R.id.id_exertype7);
                        break;
                    case 8:
                        owner.activity.navController.navigate(R.id.id_exertype8);
                        break;
                    case 9:
                        owner.activity.navController.navigate(R.id.id_exertype9);
                        break;
                    case 11:
                    case 13:
                        owner.activity.navController.navigate(R.id.id_exertype11);
                        break;
                    case 14:
                        owner.activity.navController.navigate(R.id.id_exertype14);
                        break;
                    case 15:
                        owner.activity.navController.navigate(R.id.id_exertype15);
                        break;
                    case 16:
                        owner.activity.navController.navigate(R.id.id_exertype16);
                        break;
                }
            }
        }
    }
}
