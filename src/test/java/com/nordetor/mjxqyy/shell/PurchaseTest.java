/*
 * Tests the buy page, QR payment, Alipay and WeChat ordering, re-login and the locks a trial user
 * meets, with book 1 stored and the start-up dialog closed. The state is unpaid until a test sets
 * MainApp.adManager.loaded itself. Payment pages are followed as separate activities through
 * AppHost.follow. The outcomes are read from toasts, button texts, MainApp.settings.tradeNo and
 * adManager.loaded. The server's answers arrive asynchronously, so each check waits on visible
 * state.
 */
package com.nordetor.mjxqyy.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.aliapi.Alifind;
import com.nordetor.mjxqyy.aliapi.Alipayresult;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.pay.qcode.Qcodepay;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.MainMenuListener;

/** Buy page, QR pay, Alipay / WeChat pay, re-login, trial gates (a trial user by default). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
        main = AppHost.start();
        HomeShellTest.closeNag();
    }

    private View view(int id) {
        return main.fragment.rootView.findViewById(id);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The drawer's 激活使用, and the book detail (5) shown. */
    private void openBuyPage() {
        // The wait ends only when the content table has rows, so the book details have arrived
        // before a test reads prices.
        HomeShellTest.drawer(main, R.id.menu_activateuse, R.id.id_goBuy);
        AppHost.waitFor(() -> ((TableLayout) view(R.id.tbContentlist)).getChildCount() > 0);
    }

    private void toast(String expected) {
        // ShadowToast keeps only the latest toast, so a later toast replaces an expected one that
        // has not yet been checked.
        AppHost.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyPageShowsPriceDetailsChoicesAndOrderHistory() {
        openBuyPage();
        assertEquals("￥19.90", text(view(R.id.tvNewprice)));
        assertEquals("原价：29.90", text(view(R.id.tvOldprice)));
        assertEquals("Sample English Grade 3", text(view(R.id.tvBuybook)));
        assertTrue(text(view(R.id.tvBookDetail)).contains("共3个单元"));
        // One table row for each of the book's rows: four are expected for book 1.
        assertEquals(4, ((TableLayout) view(R.id.tbContentlist)).getChildCount());
        assertEquals("微信支付", text(view(R.id.btWXBuy)));
        assertEquals("支付宝支付", text(view(R.id.btAliBuy)));
        assertEquals("扫码支付", text(view(R.id.btCodePay)));
        ((TabLayout) view(R.id.tbLayout)).getTabAt(1).select();
        toast("您没有任何历史订单。");
        assertEquals(View.VISIBLE, view(R.id.lvOrderlist).getVisibility());
    }

    @Test
    public void qrPayDrawsTheCodesConfirmsBeforeLeavingAndTellsUnpaid() {
        openBuyPage();
        // QR pay opens the Qcodepay activity, which draws one 400-pixel-wide code for each payment
        // service.
        view(R.id.btCodePay).performClick();
        Qcodepay pay = AppHost.follow(main, Qcodepay.class);
        TextView wxText = pay.findViewById(R.id.tvWXCode), aliText = pay.findViewById(R.id.tvALICode);
        AppHost.waitFor(() -> text(wxText).equals("微信扫码付款") && text(aliText).equals("支付宝扫码付款"));
        for (int id : new int[]{R.id.ivWXCode, R.id.ivALICode}) {
            ImageView code = pay.findViewById(id);
            assertEquals(View.VISIBLE, code.getVisibility());
            assertEquals(400, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        }
        // Back before any payment asks first; cancel stays
        pay.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("退出确认", text(ask.findViewById(R.id.tvTitle)));
        ask.findViewById(R.id.btCancel).performClick();
        assertFalse(pay.isFinishing());
        // the confirms ask the server (9, 12), which answers unpaid
        Button wx = pay.findViewById(R.id.btWXComplete), ali = pay.findViewById(R.id.btAliComplete);
        wx.performClick();
        ali.performClick();
        AppHost.waitFor(() -> text(wx).equals("支付出现问题，请稍后再试，点击返回。") && text(ali).equals("支付出现问题，请稍后再试，点击返回。"));
        // The Alipay QR code's trade number is stored as the current trade number, and neither the
        // page nor the book is marked paid.
        assertEquals(pay.aliPayCode, MainApp.settings.tradeNo);
        assertFalse(pay.paySuccess);
        assertFalse(MainApp.adManager.loaded);
    }

    @Test
    public void alipayOrderGoesOutAndTheResultPageSaysUnpaid() {
        openBuyPage();
        view(R.id.btAliBuy).performClick();
        Alipayresult result = AppHost.follow(main, Alipayresult.class);
        assertEquals("支付失败，正在返回。如未能返回请点击。", text(result.findViewById(R.id.ButtonBack)));
        // An Alipay order stores a trade number with the prefix LS before the result page reports
        // failure.
        assertTrue(MainApp.settings.tradeNo.startsWith("LS"));
        // it returns to the start, where the book is still unpaid
        Advert advert = AppHost.follow(result, Advert.class);
        MainActivity again = AppHost.follow(advert, MainActivity.class);
        assertFalse(MainApp.adManager.loaded);
        // After the restart the start-up dialog still offers 购买, because the book stays unpaid.
        assertEquals("购买", text(ShadowDialog.getLatestDialog().findViewById(R.id.btSelect)));
    }

    @Test
    public void wechatPayOrderGoesOutAndNoWeChatIsFound() {
        openBuyPage();
        view(R.id.btWXBuy).performClick();
        // No WeChat app is installed in the test environment, yet the trade number was already
        // made.
        toast("未检测到微信，请先下载安装微信。");
        assertTrue(MainApp.settings.tradeNo.startsWith("LS"));
        assertFalse(MainApp.adManager.loaded);
    }

    @Test
    public void reLoginFindsNoPurchaseAndKeepsTheUser() {
        // The user id is recorded so the test can check at the end that re-login left it
        // unchanged.
        int user = MainApp.settings.userId;
        // Alipay: no route from home in the program (the login chooser opens it)
        Alifind find = Robolectric.buildActivity(Alifind.class).setup().get();
        find.findViewById(R.id.btFind).performClick();
        AppHost.waitFor(() -> "支付宝授权失败。".equals(ShadowToast.getTextOfLatestToast()));
        // WeChat QR: the SDK's answer comes back to MainMenuListener
        MainMenuListener listener = new MainMenuListener(main);
        // A cancel code is answered with a toast straight away, without a wait, while the OK code
        // goes to the server, so its toast is waited for.
        listener.onWechatAuth(OAuthErrCode.WechatAuth_Err_Cancel, "");
        assertEquals("未正常扫码授权。", ShadowToast.getTextOfLatestToast());
        listener.onWechatAuth(OAuthErrCode.WechatAuth_Err_OK, "code");
        toast("未找到您的付费信息。");
        assertEquals(user, MainApp.settings.userId);
    }

    @Test
    public void trialUserMeetsTheLocksOfTheUnitListAndTheDictionaryNag() {
        // the dictionary shows the nag once in five queries
        AppHost.tapTo(main, view(R.id.llDictionary), R.id.id_dictionary);
        // nagged gathers results over five queries, since the dialog shows only once in five.
        boolean nagged = false;
        for (int i = 0; i < 5; i++) {
            ((TextView) view(R.id.edInput)).setText("hello");
            view(R.id.btQuery).performClick();
            AppHost.waitFor(() -> true);
            Dialog d = ShadowDialog.getLatestDialog();
            // A showing dialog with btSelect is the buy dialog, which tells it apart from other
            // dialogs.
            nagged |= d != null && d.isShowing() && d.findViewById(R.id.btSelect) != null;
            HomeShellTest.closeNag();
        }
        assertTrue(nagged);
        // every download the queries started has landed (the word's audio is set to play) before the page is left
        AppHost.waitForRequests();
        assertNotNull(view(R.id.tvWord).getTag());
        HomeShellTest.backHome(main);
        AppHost.openTile(main, "单词学习");
        AdapterView<?> units = (AdapterView<?>) view(R.id.gvUnitlist);
        AppHost.waitFor(() -> units.getChildCount() == 3);
        // unit 2 needs the purchase
        units.performItemClick(units.getChildAt(1), 1, 0);
        Dialog nag = ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        assertEquals("购买", text(nag.findViewById(R.id.btSelect)));
        nag.findViewById(R.id.btClose).performClick();
        // Closing the buy dialog keeps the unit list open.
        assertEquals(R.id.id_wordunit, HomeShellTest.at(main));
        // unit 1 is free
        units.performItemClick(units.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> HomeShellTest.at(main) == R.id.id_wordlist);
    }

    @Test
    public void paidBookOpensLockedItemsAndHidesBuy() {
        MainApp.adManager.loaded = true;
        main.updateBuyMenuTitle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("退出", toolbar.getMenu().findItem(R.id.action_menu_back).getTitle().toString());
        AppHost.openTile(main, "单词学习");
        AdapterView<?> units = (AdapterView<?>) view(R.id.gvUnitlist);
        AppHost.waitFor(() -> units.getChildCount() == 3);
        // Resetting the shadow dialogs makes the final null check show that unit 3 opened with no
        // dialog at all.
        ShadowDialog.reset();
        units.performItemClick(units.getChildAt(2), 2, 0);
        AppHost.waitFor(() -> HomeShellTest.at(main) == R.id.id_wordlist);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        // the buy page says bought and will not sell again
        HomeShellTest.drawer(main, R.id.menu_activateuse, R.id.id_goBuy);
        // For a bought book the old-price field shows the bought notice, the WeChat button is
        // hidden, and an Alipay tap only shows a toast, leaving the page in place.
        assertEquals("本书您已购买", text(view(R.id.tvOldprice)));
        assertEquals(View.INVISIBLE, view(R.id.btWXBuy).getVisibility());
        view(R.id.btAliBuy).performClick();
        assertEquals("本用户已经购买此书，请勿重复购买。", ShadowToast.getTextOfLatestToast());
        assertNotNull(main.fragment);
    }
}
