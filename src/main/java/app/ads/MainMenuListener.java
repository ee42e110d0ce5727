/*
 * Serves as the main activity's listener for toolbar menu clicks, drawer navigation selections and
 * WeChat authorisation results. The menu and drawer handlers each call beforeBackNavigation first
 * and then navigate through the activity's navController. The toolbar's buy item is the exception:
 * it opens a BeforeMainDialog instead of navigating.
 */
package app.ads;

import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import app.wechat.WechatAuthListener;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

public final class MainMenuListener
implements WechatAuthListener, Toolbar.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWechatAuth(OAuthErrCode code, String s99) {
        // On a successful authorisation, the returned string is passed to findWechatPay with the
        // fixed value 96. Any other result code only shows a toast.
        if (code == OAuthErrCode.WechatAuth_Err_OK) {
            int type22 = 96;
            new HttpPostTask(activity).findWechatPay(String.valueOf(type22), s99);
        } else {
            Toast.makeText(activity, "未正常扫码授权。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.beforeBackNavigation();
        String str = item.getTitle().toString();
        // Items are matched by their displayed title, so renaming a menu title breaks its action.
        // Titles not listed do nothing, and false is returned in every case.
        switch (str) {
            case "首页":
                activity.navController.navigate(R.id.id_home);
                break;
            case "购买":
                new BeforeMainDialog(activity).show();
                break;
            case "退出":
                activity.confirmExit();
                break;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.beforeBackNavigation();
        activity.drawerLayout.closeDrawers();
        activity.navigationView.setCheckedItem(item);
        int itemId = item.getItemId();
        if (itemId == R.id.menu_sysinfo) {
            activity.navController.navigate(R.id.id_sysInfo);
        } else if (itemId == R.id.menu_productinfo) {
            activity.navController.navigate(R.id.id_productInfo);
        } else if (itemId == R.id.menu_selectbook) {
            // The drawer only reaches the book selection screen once a book id is set. With bookId
            // 0 this item just closes the drawer and marks itself checked.
            if (MainApp.adManager.bookId != 0) {
                activity.navController.navigate(R.id.id_selectBook);
            }
        } else if (itemId == R.id.menu_activateuse) {
            activity.navController.navigate(R.id.id_goBuy);
        } else if (itemId == R.id.menu_market) {
            activity.navController.navigate(R.id.id_AppMarket);
        } else if (itemId == R.id.menu_contactus) {
            activity.navController.navigate(R.id.id_contactus);
        }
        return false;
    }
}
