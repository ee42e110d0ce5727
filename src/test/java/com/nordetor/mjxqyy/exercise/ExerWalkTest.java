/*
 * Drives the exercise flow with Robolectric from a started app with one stored book. It opens the
 * exercise start, begins, and checks that Next and Previous move between the first two type pages.
 * It then presses Next until the results destination is reached, recording each page key on the
 * way.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every type's page, in the order of the unit, and "结束" on the last one opening the results. */
@RunWith(RobolectricTestRunner.class)
public class ExerWalkTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    @Test
    public void nextWalksEveryTypePageToTheResults() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        // Stepping to the second type and back checks both buttons before the walk, and the walk
        // then starts again from the first type page.
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exertype2);
        AppHost.tapTo(main, Exer.view(main, R.id.btPre), R.id.id_exertype1);
        List<String> keys = new ArrayList<>();
        while (main.navController.getCurrentDestination().getId() != R.id.id_exerfinish) {
            keys.add(main.fragment.pageKey);
            // The identity hash tells one fragment instance from the next, so the wait ends only
            // once Next has put a new, resumed page in place; the page key alone can repeat, as
            // ExerType11 does.
            int before = System.identityHashCode(main.fragment);
            Exer.view(main, R.id.btNxt).performClick();
            AppHost.waitFor(() -> System.identityHashCode(main.fragment) != before && main.fragment.isResumed());
        }
        assertEquals(Arrays.asList("ExerType1", "ExerType2", "ExerType3", "ExerType4", "ExerType5", "ExerType6", "ExerType7",
                "ExerType8", "ExerType9", "ExerType11", "ExerType11", "ExerType14", "ExerType15", "ExerType16"), keys);
    }
}
