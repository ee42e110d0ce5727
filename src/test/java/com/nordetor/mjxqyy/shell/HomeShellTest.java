/*
 * Robolectric tests drive MainActivity through its home shell: the start-up dialog, the textbook
 * picker, the home tiles and shortcuts, the drawer, the toolbar options item and Back. Each test
 * resets through AppHost.setUp. Most tests store book 1 before AppHost.start, and close the
 * start-up dialog with closeNag before touching the page. Pages are identified by the nav
 * controller's current destination id, and each wait also requires main.fragment to be resumed
 * before its views are read. The static helpers at, drawer, optionsItem, backHome and closeNag are
 * package-visible, so the other shell test classes reuse them.
 */
package com.nordetor.mjxqyy.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nordetor.app.home.selectBook;
import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Textbook picker, home grid and shortcuts, drawer and options menu, Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Returns the id of the destination the nav controller shows now, so it can be compared with
     * the R.id.id_* destinations.
     */
    static int at(MainActivity main) {
        return main.navController.getCurrentDestination().getId();
    }

    /** Taps a drawer item as the drawer does and waits for the page. */
    static void drawer(MainActivity main, int item, int destination) {
        // performIdentifierAction runs the drawer menu's item handler without opening the drawer;
        // the wait needs a resumed fragment as well as the destination, so callers can read
        // main.fragment's views as soon as this returns.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        AppHost.waitFor(() -> at(main) == destination && main.fragment.isResumed());
    }

    /** Taps the toolbar's options item (首页/购买/退出). */
    static void optionsItem(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The options item is fired only once the toolbar menu holds it, since
        // Menu.performIdentifierAction finds nothing to run when the item is absent.
        AppHost.waitFor(() -> toolbar.getMenu().findItem(R.id.action_menu_back) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_menu_back, 0);
        // Unlike the other waits, the condition is always true, so this call waits for no
        // particular state.
        AppHost.waitFor(() -> true);
    }

    /** Presses Back once the page's waiting popup (which holds Back) is gone, and waits for home. */
    static void backHome(MainActivity main) {
        // A page that never created its popup leaves popupWindow null, so both null and hidden
        // count as gone; Back pressed earlier is held, as backIsHeldWhileThePagesPopupShows shows.
        AppHost.waitFor(() -> main.fragment.popupWindow == null || !main.fragment.popupWindow.isShowing());
        main.onBackPressed();
        AppHost.waitFor(() -> at(main) == R.id.id_home && main.fragment.isResumed());
    }

    static void closeNag() {
        // getLatestDialog is null when no dialog was ever shown, and it may be an older dialog
        // already dismissed, hence both checks; btClose is clicked as a user would tap it.
        Dialog nag = ShadowDialog.getLatestDialog();
        if (nag != null && nag.isShowing())
            nag.findViewById(R.id.btClose).performClick();
    }

    @Test
    public void choosingABookStoresItAndRestartsWithIt() {
        MainActivity main = AppHost.start();
        // No book is stored in this test, so the start-up dialog's btSelect reads 确认 and leads to
        // the picker.
        Dialog nag = ShadowDialog.getLatestDialog();
        TextView confirm = nag.findViewById(R.id.btSelect);
        assertEquals("确认", confirm.getText().toString());
        AppHost.tapTo(main, confirm, R.id.id_selectBook);
        selectBook page = (selectBook) main.fragment;
        AppHost.waitFor(() -> page.books.size() > 0);
        // The picker is expected to show three category tabs, with 学前 selected when it opens.
        assertEquals(4 - 1, page.titleTabs.getTabCount());
        assertEquals("学前", page.titleTabs.getTabAt(page.titleTabs.getSelectedTabPosition()).getText().toString());
        GridView grid = page.rootView.findViewById(R.id.gvBooks);
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        assertTrue(AppHost.screenText(grid).contains("Sample English Grade 3"));
        // Tapping the first book opens a confirm dialog titled 选择课本; its OK stores the choice and
        // restarts the app.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("选择课本", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.btOK).performClick();
        // The read defaults to 0, so reading 1 shows that the OK click wrote CurBook to the
        // YSMJFiles preferences.
        assertEquals(1, MainApp.instance.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).getInt("CurBook", 0));
        // The choice leads from main to Advert and from Advert to a new MainActivity, whose title
        // shows the stored book.
        Advert advert = AppHost.follow(main, Advert.class);
        MainActivity again = AppHost.follow(advert, MainActivity.class);
        assertEquals("Sample English Grade 3", again.titleView.getText().toString());
    }

    @Test
    public void aCategoryWithoutBooksShowsAnEmptyShelf() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        closeNag();
        // the toolbar title (the book's name) opens the picker
        AppHost.tapTo(main, main.findViewById(R.id.llTitleBar), R.id.id_selectBook);
        selectBook page = (selectBook) main.fragment;
        AppHost.waitFor(() -> page.books.size() > 0);
        // Tab 2 is 初中; selecting it reloads the list, which is expected to come back empty.
        TabLayout.Tab juniorHigh = page.titleTabs.getTabAt(2);
        assertEquals("初中", juniorHigh.getText().toString());
        juniorHigh.select();
        AppHost.waitFor(() -> page.books.isEmpty());
        // Only the grade heading is left on the page, so the shelf shows no book entries.
        assertEquals("七年级\n", AppHost.screenText(page.baseLayout));
        // Back leaves the picker for home
        main.onBackPressed();
        AppHost.waitFor(() -> at(main) == R.id.id_home && main.fragment.isResumed());
    }

    @Test
    public void homeTilesAndShortcutsOpenTheirPagesAndBackReturnsHome() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        closeNag();
        // titles and pages are parallel arrays: tile i must open pages[i].
        String[] titles = {"课本点读", "单词学习", "听写助手", "爱背单词", "趣学字母", "字母入门", "同步练习", "绘本故事", "自然拼读", "国际音标", "经典童谣"};
        int[] pages = {R.id.id_diandu, R.id.id_wordunit, R.id.id_dictationunit, R.id.id_abdcunit, R.id.id_letterunit,
                R.id.id_letterinduction, R.id.id_exerciseunit, R.id.id_huibenhome, R.id.id_pinduhome, R.id.id_phonetichome, R.id.id_rhymehome};
        for (int i = 0; i < titles.length; i++) {
            AppHost.openTile(main, titles[i]);
            assertEquals(titles[i], pages[i], at(main));
            // extraFlag is expected to equal the tile's position in titles, so reordering either
            // array breaks this check.
            assertEquals(i, main.extraFlag);
            backHome(main);
        }
        // shortcuts and targets are parallel: the view with id shortcuts[i] on the home page must
        // open targets[i].
        int[] shortcuts = {R.id.llExerBook, R.id.llGames, R.id.llWordBook, R.id.llDictionary};
        int[] targets = {R.id.id_exerbook, R.id.id_gamehome, R.id.id_wordbook, R.id.id_dictionary};
        for (int i = 0; i < shortcuts.length; i++) {
            AppHost.tapTo(main, main.fragment.rootView.findViewById(shortcuts[i]), targets[i]);
            backHome(main);
        }
    }

    @Test
    public void bannerShowsTheServersAdvertsAndOpensTheMarketOnceLoggedInEnough() {
        AppHost.storeBook(1);
        MainActivity first = AppHost.start();
        closeNag();
        androidx.viewpager.widget.ViewPager banner = first.fragment.rootView.findViewById(R.id.vpBanner);
        // The advert strip is visible, and the banner adapter holds the two adverts the server
        // returned.
        assertEquals(View.VISIBLE, first.fragment.rootView.findViewById(R.id.rladvs).getVisibility());
        assertEquals(2, banner.getAdapter().getCount());
        // before the LogTimes-th login ("3") a tap does nothing
        banner.getChildAt(0).performClick();
        AppHost.waitFor(() -> true);
        assertEquals(R.id.id_home, at(first));
        // Two more starts raise the login count to 3; the banner is then looked up again on the
        // newest MainActivity, because first is no longer the current one.
        AppHost.start();
        closeNag();
        MainActivity main = AppHost.start();
        closeNag();
        assertEquals(3, MainApp.settings.logTimes);
        banner = main.fragment.rootView.findViewById(R.id.vpBanner);
        banner.getChildAt(0).performClick();
        // At the third login a banner tap opens the app market, whose list is expected to hold
        // exactly one app.
        AppHost.waitFor(() -> at(main) == R.id.id_AppMarket && main.fragment.isResumed());
        android.widget.ListView apps = main.fragment.rootView.findViewById(R.id.lvApps);
        AppHost.waitFor(() -> apps.getChildCount() == 1);
        assertTrue(AppHost.screenText(apps).contains("Sample Maths"));
    }

    @Test
    public void withoutABookTheGridNagsAndGoSelectBookOpensThePicker() {
        MainActivity main = AppHost.start();
        closeNag();
        // With no stored book, the home page shows btGoSelectBook and hides llToolbar.
        View go = main.fragment.rootView.findViewById(R.id.btGoSelectBook);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(View.GONE, main.fragment.rootView.findViewById(R.id.llToolbar).getVisibility());
        AppHost.tapTo(main, go, R.id.id_selectBook);
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        closeNag();
        // items, pages and titles are parallel arrays: drawer item i must carry titles[i] and open
        // pages[i].
        int[] items = {R.id.menu_activateuse, R.id.menu_selectbook, R.id.menu_sysinfo, R.id.menu_contactus, R.id.menu_productinfo, R.id.menu_market};
        int[] pages = {R.id.id_goBuy, R.id.id_selectBook, R.id.id_sysInfo, R.id.id_contactus, R.id.id_productInfo, R.id.id_AppMarket};
        String[] titles = {"激活使用", "选择课本", "系统设置", "联系我们", "产品信息", "应用市场"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(titles[i], main.navigationView.getMenu().findItem(items[i]).getTitle().toString());
            drawer(main, items[i], pages[i]);
            // closeNag does nothing when no dialog is showing, so it is safe to call after every
            // page, including pages that show none.
            closeNag();
        }
        // The header text is built from MainApp.settings.userId, so the expected text follows
        // whatever id the start produced.
        assertEquals("ID：A" + MainApp.settings.userId + "-B1", main.userIdView.getText().toString());
    }

    @Test
    public void optionsItemBuysOnTrialGoesHomeAndAsksBeforeExit() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        closeNag();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // By default the book is unpaid, so the item reads 购买; tapping it shows a dialog whose
        // btSelect leads to the buy page.
        optionsItem(main);
        assertEquals("购买", toolbar.getMenu().findItem(R.id.action_menu_back).getTitle().toString());
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        AppHost.tapTo(main, nag.findViewById(R.id.btSelect), R.id.id_goBuy);

        // a paid book: the item reads 首页 away from home and 退出 on home
        MainApp.adManager.loaded = true;
        main.updateBuyMenuTitle();
        assertEquals("首页", toolbar.getMenu().findItem(R.id.action_menu_back).getTitle().toString());
        optionsItem(main);
        // Away from home the paid item reads 首页 and leads back to home; on home it reads 退出 and
        // asks before exiting.
        AppHost.waitFor(() -> at(main) == R.id.id_home && main.fragment.isResumed());
        main.updateBuyMenuTitle();
        assertEquals("退出", toolbar.getMenu().findItem(R.id.action_menu_back).getTitle().toString());
        optionsItem(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) exit.findViewById(R.id.tvTitle)).getText().toString());
        // cancel keeps the app running
        exit.findViewById(R.id.btCancel).performClick();
        AppHost.waitFor(() -> true);
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backIsHeldWhileThePagesPopupShows() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        closeNag();
        drawer(main, R.id.menu_activateuse, R.id.id_goBuy);
        // the order history tab shows a waiting popup until the server answers
        TabLayout tabs = main.fragment.rootView.findViewById(R.id.tbLayout);
        // Tab 1 is the order history, and it shows the popup before the server answers.
        tabs.getTabAt(1).select();
        assertTrue(main.fragment.popupWindow.isShowing());
        // While the popup shows, Back keeps the page, and a touch at (1,1) with action 0
        // (ACTION_DOWN) is not handled either.
        main.onBackPressed();
        assertEquals(R.id.id_goBuy, at(main));
        assertFalse(main.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
        // Once the popup is cleared, the same Back returns to home.
        AppHost.waitFor(() -> main.fragment.popupWindow == null);
        main.onBackPressed();
        AppHost.waitFor(() -> at(main) == R.id.id_home && main.fragment.isResumed());
    }
}
