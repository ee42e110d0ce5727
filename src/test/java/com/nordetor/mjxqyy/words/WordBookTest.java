/*
 * Covers the word book reached from the llWordBook shortcut on the home screen: its empty state,
 * and a word added from a unit's card that then appears there. That word is then practised from
 * the book and removed from its own card. openBook navigates to the book and waits until
 * popupWindow is null, while backHome presses back one screen at a time until home. Adding and
 * removing are checked through their toasts and MainApp.adManager. The list view is looked up and
 * waited on again after each return, because the book's rows are rebuilt.
 */
package com.nordetor.mjxqyy.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The word book (103) from the home toolbar, adding and removing words (72). */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) Words.view(main, id)).getText().toString();
    }

    /** Home toolbar shortcut -> the word book, its page fetched. */
    static void openBook(MainActivity main) {
        // llWordBook is looked up on the current fragment's root view, so the home screen must be
        // showing.
        AppHost.tapTo(main, main.fragment.rootView.findViewById(R.id.llWordBook), R.id.id_wordbook);
        // The page counts as loaded once popupWindow is null again.
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
    }

    static void backHome(MainActivity main) {
        // Each press waits until the destination changes and the new fragment is resumed, so every
        // onBackPressed acts on a settled screen.
        while (main.navController.getCurrentDestination().getId() != R.id.id_home) {
            int before = main.navController.getCurrentDestination().getId();
            main.onBackPressed();
            AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() != before && main.fragment.isResumed());
        }
    }

    @Test
    public void anEmptyWordBookSaysSo() {
        MainActivity main = AppHost.start();
        openBook(main);
        // Even when empty, the book is loaded as the current unit with _id -100.
        assertEquals(-100, MainApp.adManager.currentUnit._id);
        assertEquals("您尚未添加单词到单词本。", text(main, R.id.tvTitle));
        assertEquals(0, ((AdapterView<?>) Words.view(main, R.id.lvWords)).getCount());
        // With no words there is no second page, so the next-page control is invisible.
        assertEquals(View.INVISIBLE, Words.view(main, R.id.tvNxtpage).getVisibility());
    }

    @Test
    public void aWordAddedFromItsCardIsInTheBookAndItsCardThereRemovesIt() {
        MainActivity main = AppHost.start();
        Words.openWordList(main);
        Words.startMode(main, R.id.btStudy, R.id.id_wordmain);
        assertEquals("加入单词本", text(main, R.id.btAddword));
        Words.view(main, R.id.btAddword).performClick();
        AppHost.waitFor(() -> "添加单词“hello”成功。".equals(ShadowToast.getTextOfLatestToast()));
        // Adding the word sets wordListChanged on the shared adManager.
        assertTrue(MainApp.adManager.wordListChanged);

        // openBook needs the home screen, so the test first climbs back out of the card.
        backHome(main);
        openBook(main);
        AdapterView<?> list = Words.view(main, R.id.lvWords);
        // Rows appear only after the book's page loads, so one child is awaited before reading it.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        // One word fills one page, hence 1/1页.
        assertEquals("单词本（1/1页）", text(main, R.id.tvTitle));
        assertEquals("hello\n/həˈləʊ/int. 你好\n", AppHost.screenText(list.getChildAt(0)));

        // the book's 跟读 and 听写 start at the page's first word
        AppHost.tapTo(main, Words.view(main, R.id.btFollow), R.id.id_wordread);
        assertEquals("单词本-跟读（第1/1个）", text(main, R.id.tvTitle));
        AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordbook);
        AppHost.tapTo(main, Words.view(main, R.id.btDictation), R.id.id_wordwrite);
        assertEquals("单词本-拼写（第1/1个）", text(main, R.id.tvTitle));
        // System back from the spelling page lands on the book, whose list is then built again and
        // awaited.
        main.onBackPressed();
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordbook && main.fragment.isResumed());
        AdapterView<?> rows = Words.view(main, R.id.lvWords);
        AppHost.waitFor(() -> rows.getChildCount() == 1);

        // the word's card from the book: unit -100, its source, and removal
        Words.tapItem(rows, 0);
        AppHost.waitFor(() -> main.navController.getCurrentDestination().getId() == R.id.id_wordmain && main.fragment.isResumed());
        // Opened from the book, the card numbers the word within the book, not within its unit.
        assertEquals("单词本（第1/1个）", text(main, R.id.tvTitle));
        assertEquals("hello", text(main, R.id.tvWorden));
        // The card names the unit the word came from.
        assertEquals("(来自：Sample English Grade 3 Unit 1）", text(main, R.id.tvWordfrom));
        assertEquals("移出单词本", text(main, R.id.btAddword));
        Words.view(main, R.id.btAddword).performClick();
        AppHost.waitFor(() -> "移出单词“hello”成功。".equals(ShadowToast.getTextOfLatestToast()));

        // back goes to the book (unit -100), now empty again
        AppHost.tapTo(main, Words.view(main, R.id.ivBack), R.id.id_wordbook);
        // The popup wait makes the title reflect the reloaded book, which is now empty.
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        assertEquals("您尚未添加单词到单词本。", text(main, R.id.tvTitle));
    }
}
