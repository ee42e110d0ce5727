/*
 * Checks a unit's start page: the item counts and last score it shows, the media it has fetched
 * into the files directory, the state of its buttons, its unit menu, and when results can open
 * from it. Book 1's trial state follows adManager.loaded. While it is false, later units stay
 * locked. Setting it to true takes effect once the unit list is opened again. Each test calls
 * AppHost.start itself after setUp has stored book 1.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** A unit's start page: items and media loaded, start (129), results, reset, unit menu. */
@RunWith(RobolectricTestRunner.class)
public class ExerStartTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    @Test
    public void startPageLoadsItemsAndMediaThenStartsTheFirstItem() {
        MainActivity main = AppHost.start();
        exerStart start = Exer.openStart(main);
        String counts = ((TextView) Exer.view(main, R.id.tvExerCount)).getText().toString();
        // The counts text is matched by its parts, not as a whole.
        assertTrue(counts, counts.startsWith("本单元共14题。") && counts.contains("选择题1题") && counts.contains("提示填空题3题"));
        assertEquals("尚未测验", ((TextView) Exer.view(main, R.id.tvLastScore)).getText().toString());
        String book = MainApp.filesDirPath + "/book1/";
        // Media must be present and non-empty under book1, with images in img and audio in audio.
        assertTrue(new File(book + "img/4101.png").length() > 0);
        assertTrue(new File(book + "img/1002.png").length() > 0);
        assertTrue(new File(book + "audio/4107.mp3").length() > 0);
        // Before any item is answered, neither the results button nor the reset button is enabled.
        assertFalse(start.checkButton.isEnabled());
        assertFalse(start.resetButton.isEnabled());

        Exer.begin(main);
        assertEquals(14, MainApp.adManager.currentUnit.m_exerlist.size());
        assertEquals(0, MainApp.adManager.currentUnit.StudyingIndex);
        // The title shows the item type and the position as current over total, 1/14 for item 0.
        assertEquals("同步测验（选择题） 1/14", ((TextView) Exer.view(main, R.id.tvTitle)).getText().toString());
    }

    @Test
    public void unitMenuOffersOnlyOpenUnitsAndOpensTheChosenOne() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.view(main, R.id.ivMenu).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The menu holds 3 entries. While the trial lock holds, the entry with id 1 is enabled and
        // the one with id 3 is not.
        assertEquals(3, menu.size());
        assertTrue(menu.findItem(1).isEnabled());
        assertFalse(menu.findItem(3).isEnabled());

        // Paid now: back to the unit list, whose reload unlocks the units, and into the first unit again.
        MainApp.adManager.loaded = true;
        AppHost.tapTo(main, Exer.view(main, R.id.ivBack), R.id.id_exerciseunit);
        android.widget.ListView list = Exer.view(main, R.id.lvUnitlist);
        AppHost.waitFor(() -> list.getChildCount() > 0 && main.fragment.popupWindow == null);
        Exer.tapRow(main, list, 0, R.id.id_exerstart);
        AppHost.waitFor(() -> ((exerStart) main.fragment).startButton.isEnabled());
        // The identity of the current page is kept, so the wait can tell when choosing a unit has
        // replaced it with a new start page.
        int before = System.identityHashCode(main.fragment);
        Exer.view(main, R.id.ivMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(3).isEnabled());
        // The click is delivered through the shadow popup's listener, as a tap on the menu entry
        // would deliver it.
        org.robolectric.Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(3));
        AppHost.waitFor(() -> System.identityHashCode(main.fragment) != before && main.fragment.isResumed()
                && ((exerStart) main.fragment).startButton.isEnabled());
        // Entry 3 opens the unit with id 103, whose start page counts 2 items.
        assertEquals(103, MainApp.adManager.currentUnit._id);
        String counts = ((TextView) Exer.view(main, R.id.tvExerCount)).getText().toString();
        assertTrue(counts, counts.startsWith("本单元共2题。"));
    }

    @Test
    public void resultsOpenFromStartOnlyOnceEveryItemIsAnswered() {
        MainActivity main = AppHost.start();
        MainApp.adManager.loaded = true;
        android.widget.ListView list = Exer.openUnits(main);
        // Row 2 is the third unit, whose 2 items are a choice and a word-order item.
        Exer.tapRow(main, list, 2, R.id.id_exerstart);
        exerStart start = (exerStart) main.fragment;
        AppHost.waitFor(() -> start.startButton.isEnabled());
        Exer.begin(main);
        Exer.touch(Exer.find(main.fragment.rootView, "C. bird"));
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exertype3);
        AppHost.tapTo(main, Exer.view(main, R.id.ivBack), R.id.id_exerstart);
        // With only item 0 answered, results stay closed.
        assertFalse(((exerStart) main.fragment).checkButton.isEnabled());

        AppHost.tapTo(main, Exer.view(main, R.id.btStart), R.id.id_exertype1);
        Exer.menuTo(main, 1, R.id.id_exertype3);
        for (String word : new String[]{"I", "like", "cats."}) Exer.find(Exer.view(main, R.id.llWords), word).performClick();
        // Next on the last item leads to the results page; back from there reaches the start page,
        // where the results button is now enabled.
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exerfinish);
        AppHost.tapTo(main, Exer.view(main, R.id.btBack), R.id.id_exerstart);
        assertTrue(((exerStart) main.fragment).checkButton.isEnabled());
        AppHost.tapTo(main, Exer.view(main, R.id.btCheck), R.id.id_exerfinish);
        String score = ((TextView) Exer.view(main, R.id.tvScore)).getText().toString();
        // Both items right gives a score of 100.
        assertTrue(score, score.startsWith("得分：100分"));
    }
}
