/*
 * Checks the phonics unit list and one unit's letter-combination page. A trial user sees the first
 * unit open and the second behind the buy notice. Setting MainApp.adManager.loaded before the list
 * opens removes the lock. These tests install no microphone source and have no tearDown.
 */
package com.nordetor.mjxqyy.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.pindu.PDMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phonics units (120 "511") and the letter-combination videos of a unit (136). */
@RunWith(RobolectricTestRunner.class)
public class PhonicsTest {
    /**
     * Only the host state and book 1 are needed here.
     */
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    static AdapterView<?> openUnits(MainActivity main) {
        AppHost.openTile(main, "自然拼读");
        // The unit list is returned only once its adapter has child rows.
        return Letters.list(main, R.id.lvPindu);
    }

    @Test
    public void unitsListAllButTheLastRowAndLockTheUnpaidOnesForATrialUser() {
        MainActivity main = AppHost.start();
        AdapterView<?> list = openUnits(main);
        assertEquals("a-e\nee\n", AppHost.screenText(list));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.llLock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.llLock).getVisibility());
        // Tapping the locked unit shows the buy notice and keeps navigation on the unit list.
        assertTrue(Letters.isBuyNotice(Letters.dialogOf(() -> Letters.tapItem(list, 1))));
        assertEquals(R.id.id_pinduhome, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void paidUserOpensAnyUnit() {
        MainActivity main = AppHost.start();
        // The flag is set before openUnits, so the list is built with it. Unit 1's lock is then
        // GONE, and tapping that unit navigates instead of showing the notice.
        MainApp.adManager.loaded = true;
        AdapterView<?> list = openUnits(main);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.llLock).getVisibility());
        Letters.tapItemTo(main, list, 1, R.id.id_pindumain);
        AdapterView<?> grid = Letters.list(main, R.id.gridView);
        // Unit 1's grid holds just its single combination.
        assertEquals("ee\n", AppHost.screenText(grid));
    }

    @Test
    public void aUnitShowsItsLetterCombinationsAndPlaysTheirVideos() {
        MainActivity main = AppHost.start();
        Letters.tapItemTo(main, openUnits(main), 0, R.id.id_pindumain);
        PDMain unit = (PDMain) main.fragment;
        AdapterView<?> grid = Letters.list(main, R.id.gridView);
        // Unit 0 holds two combinations, and the first is shown with a non-empty video path as
        // soon as the page opens.
        assertEquals("a-e\nai\n", AppHost.screenText(grid));
        assertEquals("a-e", ((TextView) Letters.view(main, R.id.tt_tv)).getText().toString());
        String first = shadowOf((android.widget.VideoView) Letters.view(main, R.id.video_view)).getVideoPath();
        assertTrue(first.length() > 0);

        Letters.tapItem(grid, 1);
        assertEquals("ai", ((TextView) Letters.view(main, R.id.tt_tv)).getText().toString());
        assertNotEquals(first, shadowOf((android.widget.VideoView) Letters.view(main, R.id.video_view)).getVideoPath());
        // Tapping index 1 switches the title and the video. It also sets selected on that item's
        // ChapterRecord in unit.items and stores the study message for the combination.
        assertTrue(((app.ads2.ChapterRecord) unit.items.get(1)).selected);
        assertEquals("您学习了字母组合“ai”", main.getSharedPreferences("YSMJFiles", 0).getString("ItemStudied" + main.extraFlag, ""));
    }
}
