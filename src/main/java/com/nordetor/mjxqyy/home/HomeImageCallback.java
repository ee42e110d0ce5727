/*
 * One class acts as the callback for many screens. Each instance carries a fixed kind code and a
 * host object, and every interface method switches on kind to cast that host to the type it
 * expects and update its views, players, recorders, timers or counters. A kind that no case in a
 * method matches falls to that method's default branch, so the kind and payload must be paired to
 * match the casts in every method that will be called. The recording branches of
 * onPermissionResult share AudioRecorder.instance and run a countdown timer beside it. Static
 * helpers read device state and return it as strings, swallowing errors and falling back to an
 * empty, zero or null value.
 */
package com.nordetor.mjxqyy.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.aliapi.Alipayresult;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.tingxie.DtTextOnline;
import com.nordetor.mjxqyy.tingxie.DtTextPaper;
import com.nordetor.mjxqyy.tingxie.DtWordOnline;
import com.nordetor.mjxqyy.tingxie.DtWordPaper;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.AuthListener;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.BitmapCallback;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DialogListener;
import com.nordetor.mjxqyy.utilitis.DispatchListener;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.ExitListener;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.TimeoutListener;
import com.nordetor.player.video.PlayItem;
import com.nordetor.player.video.RecordToggleClickListener;
import com.nordetor.player.video.SettingsIconClickListener;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordList;
import com.nordetor.app.word.WordMain;
import com.nordetor.app.word.WordRead;
import com.nordetor.mjxqyy.wxapi.WXPayEntryActivity;

import com.nordetor.app.home.BookClickListener;
import VeldaLix.MultiTypeHolder;
import app.core.MultiHolder;
import app.core.RequestParams;
import app.dorralin.ui.ListRowHolder;
import app.dorralin.ui.ReadRecordListener;
import app.dorralin.ui.RecordButtonListener;
import app.dorralin.ui.WordListAdapter;
import app.ads2.ReadingState;
import app.ads2.SettingsRecord;
import prineRio.RecordClickListener;
import prineRio.VideoItem;
import app.main.DownloadChoiceListener;
import app.main.SysInfoClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// 多用途回调：kind 决定各接口方法的具体行为，payload 为对应的宿主对象。
public final class HomeImageCallback implements
	ExitListener,
	LoginResultListener,
	DialogListener,
	TimeoutListener,
	BitmapCallback,
	ExamplesCallback,
	AuthListener,
	com.nordetor.mjxqyy.utilitis.PermissionCallback,
	com.nordetor.mjxqyy.utilitis.ConfirmDialog.DialogListener {

	/**
	 * Shared instance built through the one-argument constructor with kind 22, so its payload
	 * starts as null; payload is public and non-final and can be assigned later.
	 */
	public static final HomeImageCallback instance = new HomeImageCallback(22);

	/**
	 * Chooses which branch each callback method takes; it is final, so one instance always behaves
	 * as the same kind.
	 */
	public final int kind;

	/**
	 * Host object for the kind; each branch casts it to one concrete type, and a mismatch throws
	 * ClassCastException at that cast.
	 */
	public Object payload;

	/**
	 * Stores the kind and its host object as given, with no check that they match.
	 */
	public HomeImageCallback(int kind, Object payload) {
		this.kind = kind;
		this.payload = payload;
	}

	/**
	 * Free bytes on the /sdcard path, computed as block size times available blocks and returned
	 * as a decimal string.
	 */
	public static String getAvailableSdcardBytes() {
		long availableBytes = 0L;
		try {
			StatFs localStatFs = new StatFs("/sdcard");
			// The cast to long comes before the multiplication so the product is not done in int:
			// 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000, which is past the
			// int maximum of 2,147,483,647.
			availableBytes = (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
		} catch (Throwable localThrowable) {}
		// Any failure, such as a missing path, leaves the value at 0, so the result is "0" rather
		// than an exception.
		return "" + availableBytes;
	}

	/**
	 * Default locale in Locale.toString form, for example "zh_CN"; a null or a thrown error both
	 * give "".
	 */
	public static String getLocaleName() {
		String result = "";
		try {
			result = Locale.getDefault().toString();
		} catch (Throwable localThrowable) {}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Wall-clock time of the last boot in milliseconds, derived from current time minus time since
	 * boot.
	 */
	public static String getBootTimestamp() {
		String bootTime = "";
		try {
			long currentMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
			// Truncates to a whole second so small drift between the two clock reads drops out:
			// 1,234,567 minus 567 gives 1,234,000.
			bootTime = "" + (currentMs - currentMs % 1000L);
		} catch (Throwable localThrowable) {}
		return bootTime;
	}

	/**
	 * Free bytes on the data partition as a decimal string; blockSize is a long, so the product is
	 * computed in long.
	 */
	public static String getDataAvailableBytes() {
		long availableBytes = 0L;
		try {
			StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = statFs.getBlockSize();
			availableBytes = statFs.getAvailableBlocks() * blockSize;
		} catch (Throwable localThrowable1) {}

		return "" + availableBytes;
	}

	/**
	 * True whenever the package lacks the permission, because checkPermission returns 0 only for a
	 * granted permission.
	 */
	public static boolean isPermissionDenied(Context context, String permission) {
		return context.getPackageManager().
					checkPermission(permission, context.getPackageName()) != 0;
	}

	/**
	 * Short display name of the default time zone for standard time (daylight flag false); a null
	 * or an error gives "".
	 */
	public static String getTimeZoneName() {
		String result = "";
		try {
			result = TimeZone.getDefault().getDisplayName(false, 0);
		} catch (Throwable localThrowable1) {}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * Builds a JSON object of the ringer flag and five stream volumes with every value stored as a
	 * string; if the audio service call fails partway, the keys already added are still returned.
	 */
	public static String getVolumeInfoJson(Context context) {
		JSONObject info = new JSONObject();
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService("audio");

			int ringerMode = audioManager.getRingerMode();
			// Ringer mode 0 is stored as 1 and every other mode as 0, so the flag is 1 only in
			// silent mode.
			ringerMode = ringerMode == 0 ? 1 : 0; // 是否静音模式

			// Stream indices 0 to 4 are read in turn and stored under the keys the code gives them
			// below.
			int callVol = audioManager.getStreamVolume(0);
			int systemVol = audioManager.getStreamVolume(1);
			int ringVol = audioManager.getStreamVolume(2);
			int musicVol = audioManager.getStreamVolume(3);
			int alarmVol = audioManager.getStreamVolume(4);

			info.put("ringermode", "" + ringerMode);
			info.put("call", "" + callVol);
			info.put("system", "" + systemVol);
			info.put("ring", "" + ringVol);
			info.put("music", "" + musicVol);
			info.put("alarm", "" + alarmVol);
		} catch (Throwable localThrowable) {}
		return info.toString();
	}

	/**
	 * Callers must handle three kinds of failure: "" when the network-state permission is denied,
	 * null when there is no active network, when the network is neither WiFi nor mobile, or when a
	 * call throws, and otherwise a label.
	 */
	public static String getNetworkType(Context context) {
		if (isPermissionDenied(context, "android.permission.ACCESS_NETWORK_STATE")) {
			return "";
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				return null;
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Groups mobile subtype codes into generation labels; only the listed codes are
				// recognised.
				switch (networkInfo.getSubtype()) {
					case 4:
					case 7:
					case 11:
					case 2:
					case 1: {
						return "2G";
					}

					case 3:
					case 5:
					case 6:
					case 8:
					case 9:
					case 10:
					case 12:
					case 14:
					case 15: {
						return "3G";
					}

					case 13: {
						return "4G";
					}
				}
				// Any mobile subtype not listed above gives this label instead of null.
				return "UNKNOW";
			}
		} catch (Throwable localThrowable) {}
		return null;
	}

	/**
	 * Reads the system setting with default 0, so an absent setting or an error reports "0", and
	 * only a stored value of exactly 1 reports "1".
	 */
	public static String getAirplaneMode(Context context) {
		int airplaneMode = 0;
		try {
			airplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
		} catch (Throwable localThrowable) {}
		return airplaneMode == 1 ? "1" : "0";
	}

	/**
	 * Returns the text after the first colon on the first line of /proc/cpuinfo, or "" when the
	 * file can't be read, is empty (readLine gives null and split throws) or that line has no
	 * colon followed by whitespace.
	 */
	public static String getCpuModel() {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileReader = new FileReader("/proc/cpuinfo");

			bufferedReader = new BufferedReader(fileReader);
			String line = bufferedReader.readLine();
			// Limit 2 keeps any later colons inside the value, so "Processor : A : B" yields "A :
			// B".
			String[] parts = line.split(":\\s+", 2);
			if ((parts != null) && (parts.length > 1)) {
				String cpuModel = parts[1];

				// On the success path both readers are closed here before returning, because the
				// cleanup code below runs only when this branch is not taken.
				try {
					fileReader.close();
				} catch (Throwable ignored) {}

				try {
					bufferedReader.close();
				} catch (Throwable ignored) {}

				return cpuModel;
			}
		} catch (Throwable throwable) {
		}

		if (fileReader != null) {
			try {
				fileReader.close();
			} catch (Throwable ignored) {
			}
		}

		if (bufferedReader != null) {
			try {
				bufferedReader.close();
			} catch (Throwable ignored) {
			}
		}
		return "";
	}

	/**
	 * Every kind, including 5, ends the app the same way.
	 */
	@Override
	public void onExit() {
		switch(this.kind) {
			case 5:
				MainApp.exitApp();
				break;
			default:
				MainApp.exitApp();
		}
	}

	/**
	 * Both branches read owner from the payload, which must be a DispatchListener or the cast
	 * throws before exitApp runs, and then exit the app.
	 */
	@Override
	public void onDialogDismissed() {
		switch(this.kind) {
			case 5: {
				Object owner = ((DispatchListener) this.payload).owner;
				MainApp.exitApp();
				break;
			}
			default: {
				Object owner = ((DispatchListener) this.payload).owner;
				MainApp.exitApp();
				break;
			}
		}
	}

	/**
	 * Delivers a scoring result: kind 16 updates one row of a word list, and every other kind
	 * fills the score, comment and shield icons of an hbWordRead page.
	 */
	@Override
	public void onResult(int resultCode, String score, int level, String message) {
		String formattedScore;

		switch(this.kind) {
			case 16: {
				MultiHolder holder = (MultiHolder) this.payload;
				// While the owning adapter's page is expanded the result is dropped and the row
				// keeps its old values.
				if (((WordListAdapter) holder.owner).pageTag.expanded) {
					return;
				}

				SettingsRecord settingsRecord = (SettingsRecord) holder.view;
				if (!TextUtils.isEmpty(score)) {
					// The score string is parsed as a float and floored, so "87.6" becomes 87; an
					// empty or null score gives 0, and any other score must parse as a float.
					settingsRecord.sort = (int) Math.floor(Float.parseFloat(score));
				} else {
					settingsRecord.sort = (int) Math.floor(0.0F);
				}
				settingsRecord.visible = true;

				((WordListAdapter) holder.owner).notifyDataSetChanged();
				break;
			}

			default: {
				// Stops early if the activity is finishing or the page is marked destroyed, so no
				// views are touched after teardown.
				hbWordRead wordRead = (hbWordRead) this.payload;
				if (wordRead.activity.isFinishing() || wordRead.destroyed) return;

				if (resultCode == 0) {
					// Each shield n gets the full_d icon when level is at least n and full_u
					// otherwise: level 3 fills shields 1 to 3 and leaves 4 and 5 unfilled.
					if (level >= 1) {
						wordRead.shield1Image.setImageResource(R.drawable.ic_shield_full_d);
					} else {
						wordRead.shield1Image.setImageResource(R.drawable.ic_shield_full_u);
					}
					if (level >= 2) {
						wordRead.shield2Image.setImageResource(R.drawable.ic_shield_full_d);
					} else {
						wordRead.shield2Image.setImageResource(R.drawable.ic_shield_full_u);
					}
					if (level >= 3) {
						wordRead.shield3Image.setImageResource(R.drawable.ic_shield_full_d);
					} else {
						wordRead.shield3Image.setImageResource(R.drawable.ic_shield_full_u);
					}
					if (level >= 4) {
						wordRead.shield4Image.setImageResource(R.drawable.ic_shield_full_d);
					} else {
						wordRead.shield4Image.setImageResource(R.drawable.ic_shield_full_u);
					}
					if (level >= 5) {
						wordRead.shield5Image.setImageResource(R.drawable.ic_shield_full_d);
					} else {
						wordRead.shield5Image.setImageResource(R.drawable.ic_shield_full_u);
					}
					wordRead.shieldLayout.setVisibility(View.VISIBLE);
				} else {
					// A non-zero resultCode hides the shields with INVISIBLE, which keeps their
					// layout space, while the score is still shown below.
					wordRead.shieldLayout.setVisibility(View.INVISIBLE);
				}
				wordRead.scoreLayout.setVisibility(View.VISIBLE);
				// String.concat needs a non-null score here, unlike the kind 16 branch, which
				// accepts null.
				wordRead.scoreView.setText("得分：".concat(score));

				wordRead.commentText.setText(message);
				wordRead.isReady = true;

				// Only when isLoaded is set is the record button reset to its idle prompt, which
				// includes the countdown length in seconds.
				if (wordRead.isLoaded) {
					String autoHint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", wordRead.countdownSeconds);
					wordRead.recordText.setText(autoHint);
					wordRead.recordImage.setImageResource(R.drawable.ic_record);
					BaseFragment.resetPlayIcon(wordRead.playRecordImage);
				}
			}
		}
	}

	/**
	 * Plays the current word's audio through the WordMain player of a RecordButtonListener
	 * payload, preferring a cached file over the network.
	 */
	public void playWordAudio() {
		final RecordButtonListener listener = (RecordButtonListener) this.payload;

		// The download callback is cleared and active is set before the null-player check, so both
		// changes hold even when nothing plays.
		listener.wordMain.downloadCallback = null;
		listener.wordMain.active = true;
		if (listener.wordMain.player == null) return;

		try {
			listener.wordMain.player.reset();

			// The cache file name is the video cache directory plus book id, an underscore and
			// word id, for example book 12 and word 7 give "12_7".
			String fileName = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + listener.wordMain.currentWord.id;
			File file = new File(fileName);
			// An empty cached file counts as missing, so a zero-length file falls back to the
			// proxied URL built from the word's audio URL plus a filename parameter.
			if (file.exists() && file.length() > 0) {
				listener.wordMain.player.setDataSource(fileName);
			} else {
				String audioUrl = listener.wordMain.currentWord.audioUrl + "&filename=" + listener.wordMain.currentWord.id;
				audioUrl = MainApp.getProxyServer().getProxyUrl(audioUrl);
				listener.wordMain.player.setDataSource(audioUrl);
			}

			// prepare runs synchronously on the calling thread; if it throws IOException, the
			// method returns and start is never called.
			listener.wordMain.player.prepare();

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		listener.wordMain.player.start();
	}

	/**
	 * Puts a loaded image into the matching view: kind 10 targets a WordMain, 15 a list row icon,
	 * and any other kind an hbWordMain.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		switch(this.kind) {
			case 10: {
				WordMain wordMain = (WordMain) this.payload;
				wordMain.wordImage.setImageBitmap(bitmap);
				break;
			}

			case 15: {
				ListRowHolder listRowHolder = (ListRowHolder) this.payload;
				listRowHolder.iconView.setImageBitmap(bitmap);
				break;
			}

			default: {
				hbWordMain hbWordMain = (hbWordMain) this.payload;
				hbWordMain.wordImage.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * Applies a settings dialog result to a video page (kind 7) or a rhyme page (other kinds),
	 * always resetting the settings icon first.
	 */
	public void applyTextSettings(int result, int displayMode, boolean continuousRead,
				  boolean textSettings, int orderType) {

		switch (kind) {
			case 7: {
				SettingsIconClickListener listener = (SettingsIconClickListener) this.payload;
				videoMain videoMain = listener.main;

				// The icon is switched to its gray form before result is checked, so cancelling
				// also restores it.
				Drawable drawable = videoMain.getResources().getDrawable(R.drawable.ic_settings_gray);
				listener.button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

				// result 0 leaves every stored setting unchanged; any other value copies the three
				// settings, with continuousRead stored into originalSound and textSettings into
				// the continue-read flag.
				if (result != 0) {
					videoMain.originalSound = continuousRead;
					videoMain.onCompleteMode = orderType;
					videoMain.readTextContinue = textSettings;

					// The list is rewritten and refreshed only when the display mode actually
					// changes, by setting the new mode on every item up to the count and then
					// notifying the adapter once.
					if (displayMode != videoMain.textMode) {
						videoMain.textMode = displayMode;
						for (int i = 0; i < videoMain.sentenceCount; i++) {
							videoMain.sentences.get(i).displayMode = videoMain.textMode;
						}
						videoMain.listAdapter.notifyDataSetChanged();
					}
				}
				break;
			}

			default: {
				prineRio.SettingsIconClickListener listener = (prineRio.SettingsIconClickListener) this.payload;
				rhymeMain rhymeMain = listener.activity;

				Drawable drawable = rhymeMain.getResources().getDrawable(R.drawable.ic_settings_gray);
				listener.button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

				if (result != 0) {
					rhymeMain.originalSound = continuousRead;
					rhymeMain.onCompleteMode = orderType;
					rhymeMain.continueReadText = textSettings;

					if (displayMode != rhymeMain.showTextMode) {
						rhymeMain.showTextMode = displayMode;
						for (int i = 0; i < rhymeMain.trackCount; i++) {
							rhymeMain.tracks.get(i).index = rhymeMain.showTextMode;
						}
						rhymeMain.trackAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * A payment result of 1 saves the show-advert flag as 1 and opens the app market; any other
	 * code passes 1000 to scheduleReturn on the payment screen (kind 13 for WeChat Pay, other
	 * kinds for Alipay).
	 */
	@Override
	public void onPayResult(int resultCode) {
		switch (kind) {
			case 13: {
				WXPayEntryActivity wXPayEntryActivity = (WXPayEntryActivity) this.payload;
				if (resultCode == 1) {
					CommonUtils.saveShouldShowAdvert(wXPayEntryActivity, 1);
					CommonUtils.openAppMarket(wXPayEntryActivity);
				} else {
					wXPayEntryActivity.scheduleReturn(1000);
				}
				break;
			}

			default: {
				Alipayresult alipayresult = (Alipayresult) this.payload;
				if (resultCode == 1) {
					CommonUtils.saveShouldShowAdvert(alipayresult, 1);
					CommonUtils.openAppMarket(alipayresult);
				} else {
					alipayresult.scheduleReturn(1000);
				}
			}
		}
	}

	/**
	 * Counts one finished download for a dictation or word-list page and advances its progress
	 * bar; the popup closes once the count reaches the page's total.
	 */
	@Override
	public void onDownloadComplete(String s) {
		switch(this.kind) {
			case 1: {
				DtTextOnline dtTextOnline = (DtTextOnline) this.payload;
				dtTextOnline.loadedCount++;
				dtTextOnline.progressBar.setProgress(dtTextOnline.loadedCount);
				// With a total of 3, the first two calls only advance the bar and the third
				// dismisses the popup; because the check is >=, later calls keep counting without
				// error.
				if (dtTextOnline.loadedCount >= dtTextOnline.pendingCount) {
					PopupWindow popupWindow = dtTextOnline.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
						// Nulling the field makes the dismissal happen once, since later calls
						// find no popup.
						dtTextOnline.popupWindow = null;
					}
				}
				break;
			}

			case 2: {
				DtTextPaper dtTextPaper = (DtTextPaper) this.payload;
				dtTextPaper.loadedCount++;
				dtTextPaper.loadingProgress.setProgress(dtTextPaper.loadedCount);
				if (dtTextPaper.loadedCount >= dtTextPaper.pendingDownloads) {
					PopupWindow popupWindow = dtTextPaper.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
						dtTextPaper.popupWindow = null;
					}
				}
				break;
			}

			case 3: {
				DtWordOnline dtWordOnline = (DtWordOnline) this.payload;
				dtWordOnline.loadedCount++;
				dtWordOnline.progressBar.setProgress(dtWordOnline.loadedCount);
				if (dtWordOnline.loadedCount >= dtWordOnline.totalCount) {
					PopupWindow popupWindow = dtWordOnline.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
						dtWordOnline.popupWindow = null;
					}
				}
				break;
			}

			case 4: {
				DtWordPaper dtWordPaper = (DtWordPaper) this.payload;
				dtWordPaper.completedCount++;
				dtWordPaper.progressBar.setProgress(dtWordPaper.completedCount);
				if (dtWordPaper.completedCount >= dtWordPaper.downloadTotal) {
					PopupWindow popupWindow = dtWordPaper.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
						dtWordPaper.popupWindow = null;
					}
				}
				break;
			}

			default: {
				WordList wordList = (WordList) this.payload;
				wordList.loadedCount++;
				wordList.loadingBar.setProgress(wordList.loadedCount);
				if (wordList.loadedCount >= wordList.downloadCount) {
					PopupWindow popupWindow = wordList.popupWindow;
					if (popupWindow != null) {
						popupWindow.dismiss();
						wordList.popupWindow = null;
						// Only the word list refreshes its adapter, and only on the call that
						// actually dismisses the popup.
						wordList.wordAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * A timeout is handled like a failed payment, passing 1000 to the payment screen's
	 * scheduleReturn.
	 */
	@Override
	public void onTimeout() {
		switch(this.kind) {
			case 13: {
				WXPayEntryActivity wxPayEntryActivity = (WXPayEntryActivity) this.payload;
				wxPayEntryActivity.scheduleReturn(1000);
				break;
			}

			default: {
				Alipayresult alipayresult = (Alipayresult) this.payload;
				alipayresult.scheduleReturn(1000);
			}
		}
	}

	/**
	 * Handles a permission answer; each kind acts only on its own request code and treats the
	 * request as granted only when the first result is PERMISSION_GRANTED, so an empty array
	 * counts as denied.
	 */
	@Override
	public void onPermissionResult(int[] grantResults, int requestCode) {
		switch (this.kind) {
			case 8: {
				// Kind 8 starts a shadow-reading recording of the selected sentence on a video
				// page.
				if (requestCode == 9) {
					RecordToggleClickListener listener = (RecordToggleClickListener) this.payload;
					videoMain videoMain = listener.main;
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// With no sentences nothing happens and no message is shown; an index out
						// of range or a null item shows the pick-a-sentence toast instead.
						if (videoMain.sentenceCount > 0) {
							if (videoMain.currentIndex >= 0 && videoMain.currentIndex < videoMain.sentenceCount) {
								PlayItem item = videoMain.sentences.get(videoMain.currentIndex);
								if (item == null) {
									Toast.makeText(videoMain.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
								} else {
									videoMain.playState = 1;
									videoMain.videoView.pause();

									videoMain.playButton.setImageResource(R.drawable.ic_bottom_play);
									videoMain.playButton.setTag(1);

									// Playback, the old timer and any earlier recording are all
									// stopped before the new recording starts, so only one
									// recorder and one timer run; stop may throw
									// IllegalStateException when nothing is recording, which is
									// caught and ignored.
									if ((videoMain.mediaPlayer != null) && videoMain.mediaPlayer.isPlaying()) {
										videoMain.mediaPlayer.stop();
									}
									if (videoMain.progressTimer != null) {
										videoMain.progressTimer.cancel();
										videoMain.progressTimer = null;
									}
									if (videoMain.audioRecorder != null) {
										try {
											videoMain.audioRecorder.stop();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
										videoMain.audioRecorder = null;
									}

									videoMain.recordLabel.setText("点击停止");
									videoMain.recordIcon.setImageLevel(0);

									videoMain.playRecordLabel.setText("正在录音");
									videoMain.playRecordIcon.setImageLevel(0);

									videoMain.resetShields();
									videoMain.scoreLabel.setText("");

									videoMain.updateProgress(videoMain.sentenceDuration, 0);

									// The local file is named by user id, an underscore and the
									// sentence file name inside the page's temporary audio
									// directory.
									String audioName = MainApp.settings.userId + "_" + item.fileName;
									String localAudioPath = RequestParams.buildPath(new StringBuilder(), videoMain.audioTempDir, audioName);

									videoMain.audioRecorder = AudioRecorder.instance;

									videoMain.currentAudio = CommonUtils.randomString(8);

									// The holder passed to prepare carries the listener, path,
									// sentence, file name and tag 5, and prepare must come before
									// start.
									videoMain.audioRecorder.prepare(localAudioPath, new MultiHolder(listener, localAudioPath, item, audioName, 5));

									videoMain.audioRecorder.start();
									// The countdown runs for sentenceDuration as stored, without
									// conversion, so that field must already be in the unit
									// PageCountDownTimer expects.
									videoMain.progressTimer = new PageCountDownTimer(videoMain, videoMain.sentenceDuration);
									videoMain.progressTimer.start();
								}
							} else {
								Toast.makeText(videoMain.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(videoMain.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Kind 17 toggles recording for the row at playingIndex in an hbMain word list.
			case 17: {
				if (requestCode == 9) {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						WordListAdapter wordListAdapter = (WordListAdapter) this.payload;
						hbMain hbMain = wordListAdapter.main;

						// An index at or past the list size ends the handler without recording.
						if (wordListAdapter.playingIndex >= wordListAdapter.items.size()) {
							return;
						}
						if ((wordListAdapter.itemPlayer != null) && wordListAdapter.itemPlayer.isPlaying()) {
							wordListAdapter.itemPlayer.pause();
						}
						if ((wordListAdapter.listPlayer != null) && wordListAdapter.listPlayer.isPlaying()) {
							wordListAdapter.listPlayer.pause();
						}

						SettingsRecord settingsRecord = wordListAdapter.items.get(wordListAdapter.playingIndex);
						// A row already marked editable is treated as recording, so this answer
						// stops and releases the recorder rather than starting a new one.
						if (settingsRecord.editable) {
							if (wordListAdapter.recordHelper != null) {
								try {
									wordListAdapter.recordHelper.stop();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
								wordListAdapter.recordHelper = null;
							}
						} else {
							settingsRecord.editable = true;
							wordListAdapter.notifyDataSetChanged();

							String timestamp = String.valueOf(new Date().getTime());
							String localAudioPath = RequestParams.buildPath(new StringBuilder(), hbMain.recordDir, timestamp);

							// 录音时长（秒）按文本长度估算
							int duration = 2 + settingsRecord.name.length() / 12;
							if (wordListAdapter.recordHelper == null) {
								wordListAdapter.recordHelper = AudioRecorder.instance;
							}

							wordListAdapter.recordHelper.prepare (
									localAudioPath, new MultiHolder(wordListAdapter, localAudioPath, settingsRecord, timestamp, 6));
							// The timer is started just before the recorder, and the holder passed
							// to prepare carries tag 6 while the timer carries 19.
							wordListAdapter.countdownTimer = new TaskCountDownTimer (
									wordListAdapter, duration * 1000, 19); //开始倒计时并开始录音
							wordListAdapter.countdownTimer.start();
							wordListAdapter.recordHelper.start();
						}
					} else {
						Toast.makeText(((WordListAdapter) this.payload).main.activity,
								"没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			}

			case 21: {
				// Kind 21 records the current word on an hbWordRead page into a file named by user
				// id and word id.
				if (requestCode == 9) {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						ReadRecordListener readRecordListener = (ReadRecordListener) this.payload;
						hbWordRead hbWordRead = readRecordListener.wordRead;

						hbWordRead.playRecordImage.setImageLevel(0);
						hbWordRead.recordImage.setImageResource(R.drawable.ic_record_u);

						String audioName = MainApp.settings.userId + "_" + hbWordRead.currentWord.id;
						String localAudioPath = RequestParams.buildPath(new StringBuilder(), hbWordRead.audioDir, audioName);
						if (hbWordRead.recorder == null) {
							hbWordRead.recorder = AudioRecorder.instance;
						}
						hbWordRead.recorder.prepare(localAudioPath, new MultiTypeHolder(readRecordListener, localAudioPath, audioName, 20));
						// The timer length is countdownSeconds times 1000, so 5 seconds becomes
						// 5000; an existing recorder is reused rather than replaced.
						hbWordRead.countDownTimer = new PageCountDownTimer(hbWordRead, hbWordRead.countdownSeconds * 1000);
						hbWordRead.countDownTimer.start();
						hbWordRead.recorder.start();
					} else {
						Toast.makeText(((ReadRecordListener) this.payload).wordRead.activity,
								"没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			}

			// Kind 26 mirrors kind 8 on a rhyme page, naming the file by the track's position and
			// tagging the holder 8.
			case 26: {
				if (requestCode == 9) {
					RecordClickListener recordClickListener = (RecordClickListener) this.payload;
					rhymeMain rhymeMain = recordClickListener.rhyme;
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (rhymeMain.trackCount > 0) {
							if (rhymeMain.selectedIndex >= 0 && rhymeMain.selectedIndex < rhymeMain.trackCount) {
								VideoItem track = rhymeMain.tracks.get(rhymeMain.selectedIndex);
								if (track == null) {
									Toast.makeText(rhymeMain.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
								} else {
									rhymeMain.playState = 1;
									rhymeMain.videoView.pause();

									rhymeMain.playButton.setImageResource(R.drawable.ic_bottom_play);
									rhymeMain.playButton.setTag(1);

									if ((rhymeMain.audioPlayer != null) && rhymeMain.audioPlayer.isPlaying()) {
										rhymeMain.audioPlayer.stop();
									}

									if (rhymeMain.countDownTimer != null) {
										rhymeMain.countDownTimer.cancel();
										rhymeMain.countDownTimer = null;
									}

									if (rhymeMain.audioRecorder != null) {
										try {
											rhymeMain.audioRecorder.stop();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										}
										rhymeMain.audioRecorder = null;
									}

									rhymeMain.recordLabel.setText("点击停止");
									rhymeMain.recordIcon.setImageLevel(0);

									rhymeMain.playRecordText.setText("正在录音");
									rhymeMain.playRecordIcon.setImageLevel(0);
									rhymeMain.resetShields();
									rhymeMain.scoreText.setText("");

									// recordDuration is passed unchanged both here and to the
									// countdown timer below.
									rhymeMain.updateProgress(rhymeMain.recordDuration, 0);

									String audioName = MainApp.settings.userId + "_" + track.position;
									String localAudioPath = RequestParams.buildPath(new StringBuilder(), rhymeMain.audioTempDir, audioName);
									rhymeMain.audioRecorder = AudioRecorder.instance;
									rhymeMain.pendingAudioPath = CommonUtils.randomString(8);
									rhymeMain.audioRecorder.prepare(localAudioPath, new MultiHolder(recordClickListener, localAudioPath, track, audioName, 8));
									rhymeMain.audioRecorder.start();
									rhymeMain.countDownTimer = new PageCountDownTimer(rhymeMain, rhymeMain.recordDuration);
									rhymeMain.countDownTimer.start();
								}
							} else {
								Toast.makeText(rhymeMain.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(rhymeMain.activity,
								"没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

			// Any other kind handles request code 4, reaching the SysInfoClickListener through the
			// DownloadChoiceListener payload's owner.
			default: {
				if (requestCode == 4) {
					SysInfoClickListener sysInfoClickListener = ((DownloadChoiceListener) this.payload).owner;
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						HttpPostTask reportTask = new HttpPostTask(sysInfoClickListener.info.activity);
						// On grant it posts a request with funcid "90" plus the common parameters
						// in request mode 1, run on the shared cached executor; on denial it shows
						// a toast and sends nothing.
						String funcId = String.valueOf(90);

						HashMap paramsMap = new HashMap<>();
						paramsMap.put("funcid", funcId);
						reportTask.addCommonParams(paramsMap);
						reportTask.requestMode = 1;
						reportTask.url = "https://app.example/v3/Ufiles/maxversion";
						reportTask.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
					} else {
						Toast.makeText(sysInfoClickListener.info.activity,
								"您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}

	/**
	 * Acts only on dialog request 8 confirmed with result 1; other answers are ignored.
	 */
	@Override
	public void onDialogResult(int resultCode, int requestCode) {
		if (requestCode != 8) return;

		if (resultCode == 1) {
			BookClickListener listItemClickListener = (BookClickListener) this.payload;

			// The chosen book's code is saved before the app's activities are finished and the
			// Advert screen is started from the fragment with hasadv 0.
			ReadingState.saveCurrentBook(MainApp.instance, listItemClickListener.book.code);
			MainApp.finishActivities();
			Intent intent = new Intent(MainApp.instance, Advert.class);
			intent.putExtra("hasadv", 0);
			listItemClickListener.fragment.startActivity(intent);
		}
	}

	/**
	 * One-argument form: only kind 23 gets a payload, a new insertion-ordered map; every other
	 * kind leaves payload null until it is assigned.
	 */
	public HomeImageCallback(int kind) {
		this.kind = kind;

		switch (kind) {
			case 23:
				this.payload = new LinkedHashMap<Object, Object>();
		}
	}

}
