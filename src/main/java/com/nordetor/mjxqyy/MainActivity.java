/*
 * MainActivity is the single host screen: it wires a toolbar, a navigation drawer and a
 * NavController, then routes back presses and server results for whichever page is current. The
 * current page is read through the inherited fragment field, whose pageKey drives both the
 * back-navigation table and the menu title. onCreate must run to completion first, because
 * titleView, subTitleView and the drawer header are only assigned there. backMenuItem exists only
 * after onCreateOptionsMenu, so updateBuyMenuTitle does nothing before the options menu is built.
 * Request codes this class does not handle are passed on to the current page.
 */
package com.nordetor.mjxqyy;

import app.ads.ActivityHolder;
import app.ads.BeforeMainDialog;
import app.ads.HomeNavClickListener;
import app.ads.MainMenuListener;
import app.ads.SelectBookClickListener;

import app.callbacks.DialogCallback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import app.wechat.AuthResultTask;
import app.wechat.WxQrLoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MainActivity extends BaseActivity {
	/**
	 * These view and navigation fields stay null when onCreate returns early because isReady is
	 * false.
	 */
	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public AppBarConfiguration appBarConfig;
	public TextView userIdView;
	public TextView titleView;
	public TextView subTitleView;
	/**
	 * Null until onCreateOptionsMenu runs, which is why updateBuyMenuTitle checks it first.
	 */
	public MenuItem backMenuItem;

	public int extraFlag;

	/**
	 * Builds the message from the localized app name and hands the dialog a DialogCallback created
	 * with 1; what happens on confirmation is decided by that callback.
	 */
	public final void confirmExit() {
		new ConfirmDialog(this, "您将退出"+getString(R.string.app_name)+"。",
				"确定要退出吗？", 9, new DialogCallback(1)).show();
	}

	@Override
	public final boolean handleBackNavigation() {
		// While the page's popup is showing, the back press is consumed by returning true without
		// navigating anywhere.
		if (fragment.popupWindow == null || !fragment.popupWindow.isShowing()) {
			// Runs before the destination is chosen, so it also runs for SelectBook and for keys
			// that have no mapping.
			beforeBackNavigation();
			// Zero means the key has no fixed parent, which sends control to navigateUp below.
			int navId = 0;
			switch (fragment.pageKey) {
				case "WordWrite":
				case "WordMain":
				case "WordRead":
				case "WordExercise1":
				case "WordExercise2":
					// The parent depends on the current unit: with unit id -100, WordRead goes
					// back to id_wordbook; with any other id it goes to id_wordlist.
					if (MainApp.adManager.currentUnit._id == -100)
						navId = R.id.id_wordbook;
					else
						navId = R.id.id_wordlist;
					break;
				case "DTWordOnline":
				case "DTTextOnline":
				case "DTTextPaper":
				case "DTWordPaper":
					navId = R.id.id_dictationunit;
					break;
				case "WordFinish":
					navId = R.id.id_wordlist;
					break;
				case "LetterMain":
					navId = R.id.id_letterwords;
					break;
				case "VideoList":
					navId = R.id.id_videounit;
					break;
				case "VideoMain":
					// Three possible parents: -300 goes to id_findvideo, -200 to id_favoritelist,
					// and any other id to id_videolist.
					int ui = MainApp.adManager.currentUnit._id;
					if (ui == -300)
						navId = R.id.id_findvideo;
					else if (ui == -200)
						navId = R.id.id_favoritelist;
					else
						navId = R.id.id_videolist;
					break;
				case "PhoneticSayfast":
					navId = R.id.id_phoneticexercise;
					break;
				case "exerFinish":
				case "ExerType1":
				case "ExerType2":
				case "ExerType3":
				case "ExerType4":
				case "ExerType5":
				case "ExerType6":
				case "ExerType7":
				case "ExerType8":
				case "ExerType9":
				case "ExerType11":
				case "ExerType14":
				case "ExerType15":
				case "ExerType16":
					// As with the word pages, unit id -400 selects id_exerbook instead of
					// id_exerstart.
					if (MainApp.adManager.currentUnit._id == -400)
						navId = R.id.id_exerbook;
					else
						navId = R.id.id_exerstart;
					break;
				case "PhoneticFollow":
					navId = R.id.id_phoneticread;
					break;
				case "PhoneticExercise":
					navId = R.id.id_phoneticfollow;
					break;
				case "HBWordMain":
					navId = R.id.id_huibenwordlist;
					break;
				case "HBWordRead":
					navId = R.id.id_huibenwordmain;
					break;
				case "HBWordWrite":
					navId = R.id.id_huibenwordread;
					break;
				case "HBWordlist":
					navId = R.id.id_huibenmain;
					break;
				case "HBGameLink":
					navId = R.id.id_huibenwordlist;
					break;
				case "WordList":
					navId = R.id.id_wordunit;
					break;
				case "SelectBook":
					// Pops the back stack instead of navigating to a fixed destination, and
					// returns at once so the navId handling below is skipped.
					navController.popBackStack();
					return true;
				case "PhoneticYulan":
					navId = R.id.id_phonetichome;
					break;
				case "PhoneticMain":
					navId = R.id.id_phonetichome;
					break;
				case "PhoneticRead":
					navId = R.id.id_phoneticmain;
					break;
				case "PDMain":
					navId = R.id.id_pinduhome;
					break;
				case "PageTrack":
					navId = R.id.id_diandupages;
					break;
				case "DianDuPage":
					navId = R.id.id_diandu;
					break;
				case "GameHome":
				case "PDHome":
				case "FindVideo":
				case "FavoriteList":
				case "PhoneticHome":
				case "LetterInduction":
				case "LetterUnit":
				case "RhymeHome":
				case "DianduUnit":
				case "WordBook":
				case "ExerBook":
				case "DictationUnit":
				case "HBHome":
				case "VideoUnit":
				case "WordUnit":
					// These entry-level pages all return straight to the home destination.
					navId = R.id.id_home;
					break;
				case "ExerStart":
					navId = R.id.id_exerciseunit;
					break;
				case "ExerUnit":
					navId = R.id.id_home;
					break;
				case "GameUnit":
					navId = R.id.id_gamehome;
					break;
				case "GameLink":
				case "GameCross":
					navId = R.id.id_gameunit;
					break;
				case "AbdcMain":
					navId = R.id.id_abdcunit;
					break;
				case "AbdcUnit":
					navId = R.id.id_home;
					break;
				case "RhymeList":
					navId = R.id.id_rhymehome;
					break;
				case "RhymeMain":
					navId = R.id.id_rhymelist;
					break;
				case "LetterWords":
					navId = R.id.id_letterunit;
					break;
				case "HBMain":
					navId = R.id.id_huibenhome;
					break;
			}
			// A key such as "HOME", or any key not listed, leaves navId at 0. NavigationUI then
			// tries an up step, and only if that fails is the base class asked to handle the
			// press, with its result returned.
			if (navId != 0)
				navController.navigate(navId);
			else if (!NavigationUI.navigateUp(navController, appBarConfig))
				return super.handleBackNavigation();
		}
		return true;
	}

	public final void updateBuyMenuTitle() {
		if (backMenuItem != null) {
			// With ads disabled or the ad manager loaded, the item reads as exit on the home page
			// and as home on any other page; otherwise it shows the purchase title.
			if (MainApp.adsDisabled || MainApp.adManager.loaded) {
				if (fragment.pageKey.equals("HOME"))
					backMenuItem.setTitle("退出");
				else
					backMenuItem.setTitle("首页");
			}
			else {
				backMenuItem.setTitle("购买");
			}
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// ignore touches while the page's popup is shown
		if (fragment != null && fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
			// Returning false here drops the whole gesture, so no view under the popup receives
			// it. The fragment null check covers touches that arrive before any page is attached.
			return false;
		}
		else
			return super.dispatchTouchEvent(ev);
	}

	/**
	 * Passing null for either argument keeps that line's current text, so one line can be changed
	 * alone.
	 */
	public final void setTitles(String title, String subtitle) {
		if (title != null)
			titleView.setText(title);
		if (subtitle != null)
			subTitleView.setText(subtitle);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips all view setup when the base activity is not ready.
		if (!isReady)
			return;
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		// install the toolbar as the support action bar
		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		navigationView = (NavigationView)findViewById(R.id.nav_view);

		// id_home and the host id are top-level destinations, so they show the drawer toggle
		// instead of an up arrow.
		appBarConfig = new AppBarConfiguration.Builder(R.id.id_home, R.id.nav_host_fragment)
				.setOpenableLayout(drawerLayout).build();
		navController = Navigation.findNavController(this, R.id.nav_host_fragment);
		NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
		NavigationUI.setupWithNavController(navigationView, navController);
		// Replaces the item listener that setupWithNavController installed, so drawer clicks reach
		// MainMenuListener instead of navigating directly.
		navigationView.setNavigationItemSelectedListener(new MainMenuListener(this));
		// register the drawer listener
		drawerLayout.addDrawerListener(new ActivityHolder(this));
		toolbar.setOnMenuItemClickListener(new MainMenuListener(this));
		// The toolbar's first child view gets its own click handler.
		toolbar.getChildAt(0).setOnClickListener(new HomeNavClickListener(this));

		Bitmap logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bar);
		int size = getResources().getDimensionPixelSize(R.dimen.App_size_dp48);
		// The logo is scaled to a square of App_size_dp48 pixels without filtering.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(logoBmp, size, size, false);
		Drawable logoDrawable = new BitmapDrawable(getResources(), scaledBitmap);
		toolbar.setLogo(logoDrawable);

		// first header view of the navigation drawer
		userIdView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvUserID);
		userIdView.setTextColor(0xFFFFFFFF);
		userIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// For example, userId 123 and bookId 7 give "ID：A123-B7".
		String idtext = String.format(Locale.CHINESE, "ID：A%d-B%d",
				MainApp.settings.userId, MainApp.adManager.bookId);
		userIdView.setText(idtext);

		// The menu is addressed by position: two groups of three sub-items each, so reordering the
		// menu resource changes which entries these lines rename or hide.
		MenuItem menuItem = navigationView.getMenu().getItem(0);
		menuItem.setTitle("使用设置");
		MenuItem subMenuItem = menuItem.getSubMenu().getItem(0);
		subMenuItem.setTitle("激活使用");
		// The activation entry is hidden when ads are disabled and the ad manager has not loaded.
		if (MainApp.adsDisabled && !MainApp.adManager.loaded)
			subMenuItem.setVisible(false);
		subMenuItem = menuItem.getSubMenu().getItem(1);
		subMenuItem.setTitle("选择课本");
		// A bookId of 0 hides the book-selection entry.
		if (MainApp.adManager.bookId == 0)
			subMenuItem.setVisible(false);
		subMenuItem = menuItem.getSubMenu().getItem(2);
		subMenuItem.setTitle("系统设置");
		menuItem = navigationView.getMenu().getItem(1);
		menuItem.setTitle("应用信息");
		subMenuItem = menuItem.getSubMenu().getItem(0);
		subMenuItem.setTitle("联系我们");
		subMenuItem = menuItem.getSubMenu().getItem(1);
		subMenuItem.setTitle("产品信息");
		subMenuItem = menuItem.getSubMenu().getItem(2);
		subMenuItem.setTitle("应用市场");
		// The LogTimes extra is a numeric string. With "5" and logTimes 3, the app-market entry is
		// hidden; it is also hidden under the same ad condition as the activation entry.
		String strv = (String) MainApp.settings.extras.get("LogTimes");
		if ((strv != null && MainApp.settings.logTimes < Integer.parseInt(strv)) ||
				(MainApp.adsDisabled && !MainApp.adManager.loaded)) {
			subMenuItem.setVisible(false);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			titleView = findViewById(R.id.tvBarTitle);
			subTitleView = findViewById(R.id.tvSubBarTitle);
			// Initial titles come from the current book's title and author.
			setTitles(MainApp.adManager.bookTitle, MainApp.adManager.author);

			LinearLayout linearLayout = findViewById(R.id.llTitleBar);
			linearLayout.setOnClickListener(new SelectBookClickListener(this));
		}
		else
			Toast.makeText(this, "获取ActionBar失败", Toast.LENGTH_SHORT).show();

		// The pre-main dialog appears when the ad manager is not loaded or no book is chosen.
		if (!MainApp.adManager.loaded || MainApp.adManager.bookId == 0)
			new BeforeMainDialog(this).show();

		HttpPostTask httpPostTask = new HttpPostTask(this);
		HashMap<String, String> params = new HashMap<>();
		params.put("funcid", String.valueOf(52));
		httpPostTask.addCommonParams(params);
		// The request sends funcid 52 plus the common parameters and runs on HttpPostTask's shared
		// cached executor rather than the default serial one.
		httpPostTask.requestMode = 1;
		httpPostTask.url = "https://app.vendor.example/v3/Serve/gethwkey";
		httpPostTask.executeOnExecutor(HttpPostTask.cachedExecutor);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		backMenuItem = menu.findItem(R.id.action_menu_back);
		// Applies the title as soon as the item exists, since earlier calls found it null.
		updateBuyMenuTitle();
		return true;
	}

	@Override
	public final void onRequestResult(int requestCode, String result, JSONArray arrays, String tag) {
		switch (requestCode) {
			case 52:
				if (arrays == null)
					return;
				// the returned values are read but not used
				String devname = arrays.optString(1, "");
				String funcid = arrays.optString(2, "");
				String pro = arrays.optString(3, "");
				String par = arrays.optString(4, "");
				break;
			case 95:
				// The first three array values are handed to the QR login dialog together with a
				// fresh MainMenuListener.
				String key = arrays.optString(0);
				String value = arrays.optString(1);
				String str = arrays.optString(2);
				new WxQrLoginDialog(this, key, value, str, new MainMenuListener(this)).show();
				break;
			case 96:
				new AuthResultTask(this, arrays).show();
				break;
			default:
				// Any other code goes to the current page, and is dropped if no page is attached.
				if (fragment != null)
					fragment.onRequestResult(requestCode, result, arrays, tag);
				break;
		}
	}
}
