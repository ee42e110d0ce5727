/*
 * Drives the wrong-answer book through the running app under Robolectric. Items are added from
 * their exercise pages, the book is opened from the home tile, and the book's count lines, start
 * button and page flow are checked. Each test starts from the state setUp builds, with book 1
 * stored. addTwo ends on the home screen, which is where openBook expects to start because the
 * book tile is there. Assertions read on-screen text by view id, so a change of ids or wording
 * breaks them.
 */
package com.nordetor.mjxqyy.exercise;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding to and removing from the wrong-answer book (132), and the book itself (133). */
@RunWith(RobolectricTestRunner.class)
public class ExerBookTest {
    @Before
    public void setUp() {
        // Called before every test and ahead of AppHost.start, so each test begins from the same
        // host state with book 1 stored.
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    /** Adds items 0 (choice) and 6 (fill-in) of the first unit to the book and goes home. */
    private static MainActivity addTwo() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        Exer.tapForToast(Exer.view(main, R.id.btAddexercise), "添加错题本成功。");
        // Item index 6 is the first fill-in item, shown on the type-7 page, so the book ends up
        // holding items 0 and 6.
        Exer.menuTo(main, 6, R.id.id_exertype7);
        Exer.tapForToast(Exer.view(main, R.id.btAddexercise), "添加错题本成功。");
        Exer.backHome(main);
        return main;
    }

    private static exerBook openBook(MainActivity main) {
        AppHost.tapTo(main, Exer.view(main, R.id.llExerBook), R.id.id_exerbook);
        exerBook book = (exerBook) main.fragment;
        // Waits for the loading popup to close and for dataLoaded, so later reads see the loaded
        // counts.
        AppHost.waitFor(() -> book.popupWindow == null && book.dataLoaded);
        return book;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) Exer.view(main, id)).getText().toString();
    }

    @Test
    public void itemAddedFromItsPageIsRemovedFromTheBook() {
        MainActivity main = addTwo();
        openBook(main);
        // Starting the book opens its first entry, item 0, on the type-1 page, where the add
        // button now reads as a remove button.
        AppHost.tapTo(main, Exer.view(main, R.id.btStart), R.id.id_exertype1);
        Button remove = Exer.view(main, R.id.btAddexercise);
        assertEquals("移出错题本", remove.getText().toString());
        Exer.tapForToast(remove, "移出错题本成功。");

        main.onBackPressed();
        // Going back returns to the book, so dataLoaded is awaited again; 2 entries minus the
        // removed one leaves only the fill-in item.
        AppHost.waitFor(() -> main.fragment instanceof exerBook && ((exerBook) main.fragment).dataLoaded);
        assertEquals("您的错题本共1题。其中：", text(main, R.id.tvExerCount));
        assertEquals("    填空题1题；", text(main, R.id.tvType7Count));
    }

    @Test
    public void everyTypeAddsToTheBookWhichCountsThemAndOpensThemInTheirPages() {
        MainActivity main = AppHost.start();
        Exer.openStart(main);
        Exer.begin(main);
        // Position i is the item index and pages[i] is the page that item opens on. Items 9 and 10
        // both use the type-11 page, so that id appears twice and the array still has 14 entries,
        // one per item.
        int[] pages = {R.id.id_exertype1, R.id.id_exertype2, R.id.id_exertype3, R.id.id_exertype4, R.id.id_exertype5,
                R.id.id_exertype6, R.id.id_exertype7, R.id.id_exertype8, R.id.id_exertype9, R.id.id_exertype11,
                R.id.id_exertype11, R.id.id_exertype14, R.id.id_exertype15, R.id.id_exertype16};
        for (int i = 0; i < pages.length; i++) {
            // Item 0 is already showing after begin, so only later items need menuTo.
            if (i > 0) Exer.menuTo(main, i, pages[i]);
            Exer.tapForToast(Exer.view(main, R.id.btAddexercise), "添加错题本成功。");
        }
        Exer.backHome(main);

        openBook(main);
        assertEquals("您的错题本共14题。其中：", text(main, R.id.tvExerCount));
        int[] counts = {R.id.tvType1Count, R.id.tvType2Count, R.id.tvType3Count, R.id.tvType4Count, R.id.tvType5Count,
                R.id.tvType6Count, R.id.tvType7Count, R.id.tvType8Count, R.id.tvType14Count, R.id.tvType15Count, R.id.tvType16Count};
        // Only the last two characters are compared, because the rest of each line differs by
        // type.
        for (int id : counts) assertEquals("题；", text(main, id).substring(text(main, id).length() - 2));
        // This line is checked exactly: it reports 3 items, matching the three items opened on the
        // type-9 and type-11 pages.
        assertEquals("    提示填空题3题；", text(main, R.id.tvType9Count));
        assertEquals(-400, MainApp.adManager.currentUnit._id);

        // The book runs its entries as one sequence under the book's title. The type-16 entry is
        // the last of the 14, so its next button reads as an end button and leads to the results
        // page. From there, back returns to the book and check reopens the results.
        AppHost.tapTo(main, Exer.view(main, R.id.btStart), R.id.id_exertype1);
        assertEquals("错题本", main.titleView.getText().toString());
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exertype2);
        Exer.menuTo(main, 13, R.id.id_exertype16);
        assertEquals("结束", ((Button) Exer.view(main, R.id.btNxt)).getText().toString());
        AppHost.tapTo(main, Exer.view(main, R.id.btNxt), R.id.id_exerfinish);
        AppHost.tapTo(main, Exer.view(main, R.id.btBack), R.id.id_exerbook);
        AppHost.tapTo(main, Exer.view(main, R.id.btCheck), R.id.id_exerfinish);
    }

    @Test
    public void emptyBookSaysSoAndOffersNothingToStart() {
        MainActivity main = AppHost.start();
        AppHost.tapTo(main, Exer.view(main, R.id.llExerBook), R.id.id_exerbook);
        exerBook book = (exerBook) main.fragment;
        // Unlike openBook, this waits only for the popup, since an empty book has no data to
        // await.
        AppHost.waitFor(() -> book.popupWindow == null);
        assertEquals("您的错题本中还没有记录。", text(main, R.id.tvExerCount));
        Exer.view(main, R.id.btStart).performClick();
        AppHost.waitFor(() -> true);
        // Tapping start on an empty book must leave the app on the book page.
        assertEquals(R.id.id_exerbook, main.navController.getCurrentDestination().getId());
    }
}
