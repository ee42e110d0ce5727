/*
 * Checks the unit list opened from the home tile: its three rows and their score text, opening a
 * free unit, and the trial lock on a later unit. The locked unit shows a buy dialog until
 * adManager.loaded is set and the list is opened again.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The units with exercises (100, 126) and their trial lock. */
@RunWith(RobolectricTestRunner.class)
public class ExerUnitTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    @Test
    public void homeTileListsUnitsWithExercisesAndOpensAFreeOne() {
        MainActivity main = AppHost.start();
        ListView list = Exer.openUnits(main);
        // Book 1 has 3 units with exercises, and the rows are matched by title text and by the
        // untested label.
        assertEquals(3, list.getAdapter().getCount());
        String rows = AppHost.screenText(list);
        assertTrue(rows, rows.contains("Hello!") && rows.contains("My Family") && rows.contains("Animals") && rows.contains("未测"));
        // Scores are kept in tenths: 5 is 0.5.
        MainApp.adManager.chapters.get(0).exerlastscore = 5;
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        AppHost.waitFor(() -> AppHost.screenText(list).contains("得分："));
        assertTrue(AppHost.screenText(list).contains("得分：0.5"));

        Exer.tapRow(main, list, 0, R.id.id_exerstart);
        assertEquals("Unit 1 Hello!", ((TextView) Exer.view(main, R.id.tvTitle)).getText().toString());
    }

    @Test
    public void lockedUnitAsksTrialUserToBuyButOpensForPaidOne() {
        MainActivity main = AppHost.start();
        ListView list = Exer.openUnits(main);
        // The latest dialog is kept, so the wait can tell when the row click opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog nag = ShadowDialog.getLatestDialog();
        assertNotSame(before, nag);
        assertTrue(nag.isShowing());
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
        // The locked unit opens no page; the app stays on the unit list.
        assertEquals(R.id.id_exerciseunit, main.navController.getCurrentDestination().getId());

        MainApp.adManager.loaded = true;
        // Back to home and into the list again, so the list loads with the paid state.
        main.navController.popBackStack();
        AppHost.waitFor(() -> main.fragment.isResumed() && "HOME".equals(main.fragment.pageKey));
        ListView paid = Exer.openUnits(main);
        Exer.tapRow(main, paid, 1, R.id.id_exerstart);
        // Row 1 now opens, and it is the unit with id 102.
        assertEquals(102, MainApp.adManager.currentUnit._id);
    }
}
