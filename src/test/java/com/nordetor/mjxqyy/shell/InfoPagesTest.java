/*
 * Tests the dictionary, contact, product-info and app-market pages, starting each from a
 * MainActivity with book 1 stored and the start-up dialog closed. The view and text helpers always
 * look in main.fragment.rootView, so they address whichever page is current. query types a word
 * and presses the query button. Results come back asynchronously, so each check waits on visible
 * state before asserting.
 */
package com.nordetor.mjxqyy.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** Dictionary, contact us, product info, app market. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        HomeShellTest.closeNag();
    }

    /**
     * findViewById returns null for an id that the current page lacks, and text() then fails on
     * the cast or call.
     */
    private View view(int id) {
        return main.fragment.rootView.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The text is set before the click, so the query reads the new word.
     */
    private void query(String word) {
        ((EditText) view(R.id.edInput)).setText(word);
        view(R.id.btQuery).performClick();
    }

    @Test
    public void dictionaryLooksUpAWordAndAddsItToTheWordBook() {
        AppHost.tapTo(main, view(R.id.llDictionary), R.id.id_dictionary);
        query("hello");
        // startsWith leaves room for whatever tvWord shows after the word itself.
        AppHost.waitFor(() -> view(R.id.svQuery).getVisibility() == View.VISIBLE && text(R.id.tvWord).startsWith("hello"));
        String shown = AppHost.screenText(view(R.id.llDef));
        assertTrue(shown, shown.contains("【释义】\nint. 你好\n【例句】\nHello, I'm Tom.\n你好，我是汤姆。"));
        // the word's audio is fetched into the book's audio folder and set on the word
        AppHost.waitFor(() -> view(R.id.tvWord).getTag() != null);
        // The tag holds the path of the fetched audio file, and the file must be non-empty.
        assertTrue(new java.io.File((String) view(R.id.tvWord).getTag()).length() > 0);
        assertEquals(View.VISIBLE, view(R.id.btAddword).getVisibility());
        view(R.id.btAddword).performClick();
        AppHost.waitFor(() -> "添加单词“hello”成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dictionaryTranslatesAChineseWord() {
        AppHost.tapTo(main, view(R.id.llDictionary), R.id.id_dictionary);
        query("你好");
        AppHost.waitFor(() -> view(R.id.svQuery).getVisibility() == View.VISIBLE && text(R.id.tvWord).startsWith("你好"));
        String shown = AppHost.screenText(view(R.id.svQuery));
        assertTrue(shown, shown.contains("hello"));
        // The input field keeps the Chinese word as typed after the query.
        assertEquals("你好", ((EditText) view(R.id.edInput)).getText().toString());
    }

    @Test
    public void dictionaryQueryTheServerDoesNotKnow() {
        AppHost.tapTo(main, view(R.id.llDictionary), R.id.id_dictionary);
        query("qwzx");
        AppHost.waitFor(() -> view(R.id.svQuery).getVisibility() == View.VISIBLE && text(R.id.tvWord).startsWith("qwzx"));
        // For an unknown word the page shows the not-found message and hides the add-word button.
        assertTrue(AppHost.screenText(view(R.id.svQuery)).contains("抱歉，没有查到这个单词。"));
        assertEquals(View.GONE, view(R.id.btAddword).getVisibility());
    }

    @Test
    public void contactUsShowsTheServiceAccountNumberAndReport() {
        HomeShellTest.drawer(main, R.id.menu_contactus, R.id.id_contactus);
        AppHost.waitFor(() -> view(R.id.llWX).getVisibility() == View.VISIBLE);
        assertEquals("sample_service", text(R.id.tvWXCode));
        assertEquals("service@example.com", text(R.id.tvEmail));
        view(R.id.llService).performClick();
        // Tapping llService fills tvService with exactly six digits.
        AppHost.waitFor(() -> text(R.id.tvService).matches("\\d{6}"));
        view(R.id.llReport).performClick();
        AppHost.waitFor(() -> view(R.id.tvReport).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.tvReport).contains("service@example.com"));
    }

    @Test
    public void productInfoShowsVersionIdsAndTheLicencePage() {
        HomeShellTest.drawer(main, R.id.menu_productinfo, R.id.id_productInfo);
        assertEquals("版本：1.0.6(10000600)", text(R.id.tvVersion));
        // The book line joins the stored book's title and MainApp.adManager.author with a space.
        assertEquals("当前课本：Sample English Grade 3 " + MainApp.adManager.author, text(R.id.tvBook));
        assertEquals("用户ID：A" + MainApp.settings.userId + "-B1", text(R.id.tvUser));
        view(R.id.llLicense).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("许可协议"));
        // llProduct leads from product info to the textbook picker.
        view(R.id.llProduct).performClick();
        AppHost.waitFor(() -> HomeShellTest.at(main) == R.id.id_selectBook);
    }

    @Test
    public void appMarketListsTheServersApps() {
        HomeShellTest.drawer(main, R.id.menu_market, R.id.id_AppMarket);
        ListView apps = (ListView) view(R.id.lvApps);
        AppHost.waitFor(() -> apps.getChildCount() > 0);
        assertTrue(AppHost.screenText(apps).contains("Sample Maths"));
    }
}
