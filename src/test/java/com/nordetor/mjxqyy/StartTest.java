/*
 * Robolectric tests of the app's start, driven through AppHost against its local server. Each test
 * starts the launcher chain to MainActivity. It then checks what the home screen shows: the title,
 * the page key and the dialog left on top, or how an error reply passed straight to onResult is
 * reported.
 */
package com.nordetor.mjxqyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.ApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launcher -> first-start notice -> guest login -> Advert (book info) -> MainActivity.
 * Run alone (mvn -B -q test -Dtest=StartTest) it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Each test reuses the one local server and points the app at it again, because the
        // property is set on every call.
        AppHost.setUp();
    }

    @Test
    public void startShowsTheStoredBookOnHome() {
        // Book 1 is stored before the start, so the app opens with that book; without it, the
        // start asks for a book, as the next test checks.
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        System.out.println("---- screen ----\n" + AppHost.screenText(main.getWindow().getDecorView()) + "----------------");
        assertEquals("Sample English Grade 3", main.titleView.getText().toString());
        assertEquals("HOME", main.fragment.pageKey);
        // A positive userId shows that the login done during the start gave the app an id.
        assertTrue(MainApp.settings.userId > 0);
    }

    @Test
    public void firstStartWithoutBookAsksToChooseOne() {
        MainActivity main = AppHost.start();
        assertEquals("请点击选择您的课本", main.titleView.getText().toString());
        // The latest dialog is the one left showing after the start; its tvTitle tells the book
        // chooser apart from other dialogs.
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        assertEquals("请选择年级和课本", ((TextView) nag.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void unpaidBookShowsTheBuyNag() {
        AppHost.storeBook(1);
        MainActivity main = AppHost.start();
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        // The buy nag is recognised by the text of its btSelect button.
        assertEquals("购买", ((TextView) nag.findViewById(R.id.btSelect)).getText().toString());
    }

    @Test
    public void replyWithErrorStatusIsToldAndNotHandled() {
        MainActivity main = AppHost.start();
        ApiResponse reply = new ApiResponse();
        // Only the message in the reply's second element is asserted; it must reach the user as
        // the latest toast.
        reply.body = "[3,\"参数错误\",52,\"abc\",[]]";
        main.onResult(reply);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }
}
