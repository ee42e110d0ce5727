/*
 * Runs an online word-dictation screen: it reads playback settings from shared preferences, shows
 * the unit's word list, and plays each word's audio while showing a tappable letter keyboard. When
 * the unit has no stored words, onViewCreated shows a loading popup and requests them, and
 * onRequestResult turns the JSON rows into word objects, stores them on the unit, queues missing
 * audio downloads into the book's mp3 folder and calls populateWordList. populateWordList filters
 * and optionally shuffles the words and sets each one's index to its list position, which playWord
 * and findItemView rely on. playWord and pausePlayback share the media player, countdown timer and
 * handler, cancelling the old timer and handler callbacks before changing state, and onDestroyView
 * releases them.
 */
package com.nordetor.mjxqyy.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import app.ads2.BookDetail;
import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class DtWordOnline extends BaseFragment {
	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	public boolean active = false;
	/**
	 * Read once when the fragment is constructed; if it is null, onViewCreated returns before
	 * doing anything, so no views, listeners or player are set up.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
	public ProgressBar progressBar;
	public MediaPlayer mediaPlayer;
	public ListView wordListView;
	public TextView wordText, intervalText, speedText, repeatText;
	public LinearLayout letterLayout;
	public SeekBar intervalSeekBar, speedSeekBar, repeatSeekBar;
	public Switch loopSwitch, orderSwitch;
	public Button actionButton;
	/**
	 * Download progress: totalCount is the number of audio downloads queued by onRequestResult and
	 * becomes the progress bar's maximum, so the popup closes at once when no download was queued.
	 */
	public int loadedCount;
	public int totalCount;
	public int speedLevel;
	/**
	 * Its parity selects which audio file playWord loads; onViewCreated resets it to 0, so the
	 * first pass plays the first file.
	 */
	public int playIndex;
	public int intervalSeconds;
	public int repeatCount;
	/**
	 * One "_ " per character of the current word, rebuilt by playWord whenever resetLetters is
	 * true.
	 */
	public String maskedWord;
	public boolean loopEnabled;
	public boolean shuffleEnabled;
	public String audioBaseUrl;
	public Handler handler;
	public BookDetail currentWord;
	public UnitListAdapter wordAdapter;
	public TaskCountDownTimer playbackTimer;
	/**
	 * Names of files already in the mp3 folder; onRequestResult checks it before each download and
	 * adds every queued name, so a name shared by two words is fetched only once.
	 */
	public ArrayList loadedFiles;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both the returned layout and rootView are used in onViewCreated, so the ids looked up
		// there must exist in this layout.
		pageKey = "DTWordOnline";
		return inflater.inflate(R.layout.fragment_dtwordonline, container, false);
	}
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// The timer and pending handler callbacks are stopped before the player is released;
		// otherwise they could still fire afterwards and reach a player that has been released and
		// set to null.
		if(playbackTimer != null) {
			playbackTimer.cancel();
			playbackTimer = null;
		}
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// This return comes before super.onViewCreated, so with no current unit the base class
		// setup is skipped as well.
		if(unitInfo==null) {
			return;
		}
		super.onViewCreated(view, savedInstanceState);
		activity.setTitles("听写助手","单词在线听写");
		// Records a message naming this unit under a key suffixed with the activity's extraFlag.
		SharedPreferences.Editor editStudy = activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
		editStudy.putString("ItemStudied"+activity.extraFlag,"您听写了 " + unitInfo.unitname + "的单词。");
		editStudy.apply();
		String basePath = MainApp.filesDirPath + "/book";
		audioBaseUrl = basePath + MainApp.adManager.bookId + "/mp3/";
		// audioBaseUrl is a local folder path ending in "/mp3/", used both as the download target
		// and as the prefix of every file playWord plays.
		loadedFiles = CommonUtils.listFileNames(audioBaseUrl);
		TextView labelTitle = rootView.findViewById(R.id.tvTitle);
		intervalText = rootView.findViewById(R.id.tvInterval);
		intervalSeekBar = rootView.findViewById(R.id.sbInterval);
		repeatText = rootView.findViewById(R.id.tvRepeat);
		repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
		orderSwitch = rootView.findViewById(R.id.swOrder);
		loopSwitch = rootView.findViewById(R.id.swLoop);
		speedSeekBar = rootView.findViewById(R.id.sbSpeed);
		speedText = rootView.findViewById(R.id.tvSpeed);
		wordListView = rootView.findViewById(R.id.lvWordlist);
		actionButton = rootView.findViewById(R.id.btAction);
		Button toggleOriginalButton = rootView.findViewById(R.id.btSpy);
		wordText = rootView.findViewById(R.id.tvWorden);
		letterLayout = rootView.findViewById(R.id.llLetters);
		Button clearButton = rootView.findViewById(R.id.btClear);
		Button deleteButton = rootView.findViewById(R.id.btDel);
		Button confirmButton = rootView.findViewById(R.id.btOK);
		clearButton.setText("清空");
		confirmButton.setText("确定");
		deleteButton.setText("删除");
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
		intervalSeconds = prefs.getInt("DTWordOnlineInterval", 6);
		repeatCount = prefs.getInt("DTWordOnlineRepeat", 3);
		shuffleEnabled = prefs.getBoolean("DTWordOnlineDisturb", false);
		loopEnabled = prefs.getBoolean("DTWordOnlineLoop", false);
		speedLevel = prefs.getInt("DTWordOnlineSpeed", 10);
		// The interval bar's progress is the number of seconds itself, 0 to 8, with 6 as the
		// default.
		intervalSeekBar.setMax(8);
		intervalSeekBar.setProgress(intervalSeconds);
		intervalText.setText(String.format(Locale.getDefault(),"读音间隔：%d秒", intervalSeconds));
		// Repeat is stored as 1 to 5 but the bar runs 0 to 4, so progress is the count minus one;
		// the default 3 shows progress 2.
		repeatSeekBar.setMax(4);
		repeatSeekBar.setProgress(repeatCount - 1);
		repeatText.setText(String.format(Locale.getDefault(),"重复次数：%d次", repeatCount));
		orderSwitch.setChecked(shuffleEnabled);
		loopSwitch.setChecked(loopEnabled);
		// Speed is kept in tenths of normal rate and the bar is offset by 3, so the default 10
		// means 1.0x at progress 7; the label picks a word by range, so 12 reads "语速：1.2 稍快" and 5
		// reads "语速：0.5 很慢".
		speedSeekBar.setProgress(speedLevel-3);
		double speedValue = speedLevel/10.0;
		String speedStr = String.format(Locale.CHINESE,"语速：%.1f", speedValue);
		if (speedLevel < 6)
			speedStr += " 很慢";
		else if (speedLevel < 8)
			speedStr += " 较慢";
		else if (speedLevel < 10)
			speedStr += " 稍慢";
		else if (speedLevel == 10)
			speedStr += " 正常";
		else if (speedLevel <13)
			speedStr += " 稍快";
		else if (speedLevel <16)
			speedStr += " 较快";
		else
			speedStr += " 很快";

		speedText.setText(speedStr);

		// A unit that already holds words is shown straight away; otherwise the words are
		// requested with code 33 and the list is built later in onRequestResult.
		if (unitInfo.m_dtwordlist != null && !unitInfo.m_dtwordlist.isEmpty())
			populateWordList();
		else {
			popupWindow = new PopupWindow();
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			final View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading,null);
			// progressBar is created only in this branch, and onRequestResult uses it, so that
			// method depends on this request having been sent from here.
			progressBar = loadingView.findViewById(R.id.pbLoading);
			progressBar.setProgress(0);
			popupWindow.setContentView(loadingView);
			popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			final HttpPostTask apiTask = new HttpPostTask(activity);
			apiTask.fetchDictationWord(String.valueOf(33), String.valueOf(unitInfo._id));
		}
		playIndex = 0;
		labelTitle.setText(String.format(Locale.getDefault(),"听写 %s", unitInfo.unitname));
		actionButton.setText("开始");
		speedSeekBar.setProgress(speedLevel-3);
		speedValue = speedLevel/10.0;
		speedStr = String.format(Locale.CHINESE,"语速：%.1f", speedValue);
		if (speedLevel < 6)
			speedStr += " 很慢";
		else if (speedLevel < 8)
			speedStr += " 较慢";
		else if (speedLevel < 10)
			speedStr += " 稍慢";
		else if (speedLevel == 10)
			speedStr += " 正常";
		else if (speedLevel <13)
			speedStr += " 稍快";
		else if (speedLevel <16)
			speedStr += " 较快";
		else
			speedStr += " 很快";
		speedText.setText(speedStr);
		// One player is reused for every clip; playWord resets it before each new data source.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(12, DtWordOnline.this));
		mediaPlayer.setOnErrorListener(new MediaErrorListener(5, DtWordOnline.this));
		actionButton.setOnClickListener(new WordOnlineStartClickListener(DtWordOnline.this));
		// The second argument differs per control, so one listener class serves the interval,
		// repeat and speed bars, and another serves both switches.
		intervalSeekBar.setOnSeekBarChangeListener(new WordOnlineSeekBarListener(DtWordOnline.this, 0));
		repeatSeekBar.setOnSeekBarChangeListener(new WordOnlineSeekBarListener(DtWordOnline.this, 1));
		loopSwitch.setOnCheckedChangeListener(new WordOnlineSwitchListener(DtWordOnline.this, 0));
		orderSwitch.setOnCheckedChangeListener(new WordOnlineSwitchListener(DtWordOnline.this, 1));
		speedSeekBar.setOnSeekBarChangeListener(new WordOnlineSeekBarListener(DtWordOnline.this, 2));
		toggleOriginalButton.setOnClickListener(new WordOnlineToggleOriginalListener(DtWordOnline.this, toggleOriginalButton));
		// One touch listener instance is shared by the clear, delete and confirm buttons with mode
		// 0; playWord gives the letter tiles their own instance with mode 1.
		DtWordOnlineTouchListener touchHandler = new DtWordOnlineTouchListener(DtWordOnline.this, 0);
		clearButton.setOnTouchListener(touchHandler);
		deleteButton.setOnTouchListener(touchHandler);
		confirmButton.setOnTouchListener(touchHandler);
	}
	public final void populateWordList() {
		if(unitInfo.m_dtwordlist != null && unitInfo.m_dtwordlist.size()>0) {
			ArrayList<BookDetail> matchedWords = new ArrayList<>();
			// Keep only the word types selected in the unit's type mask
			for (BookDetail wordInfo : unitInfo.m_dtwordlist) {
				// Each kept type maps to one bit of m_wordtype: type 0 to 1, type 1 to 2, type 3
				// to 4, type 5 to 8, and any other type is dropped; for example a mask of 5 keeps
				// types 0 and 3.
				if (((wordInfo.type == 0 && (unitInfo.m_wordtype & 1) > 0) || (wordInfo.type == 1 && (unitInfo.m_wordtype & 2) > 0))) {
					matchedWords.add(wordInfo);
				}
				else if (wordInfo.type == 3 && (unitInfo.m_wordtype & 4) > 0) {
					matchedWords.add(wordInfo);
				}
				else if (wordInfo.type == 5 && (unitInfo.m_wordtype & 8) > 0) {
					matchedWords.add(wordInfo);
				}
			}
			if(matchedWords.size()>0) {
				// The rebuilt list replaces the old rows, so the word that was playing loses its
				// flag and is forgotten before new indices are given out.
				if (currentWord != null) {
					currentWord.playing = false;
					currentWord = null;
				}
				if (shuffleEnabled)
					Collections.shuffle(matchedWords);
				// Indices are set after the shuffle so each one equals the word's position in the
				// adapter, which findItemView and setSelection expect.
				for (int i = 0; i < matchedWords.size(); i++) {
					matchedWords.get(i).index = i;
					matchedWords.get(i).playing = false;
				}
				// Only this filtered copy is shuffled and shown; unitInfo.m_dtwordlist keeps its
				// received order.
				wordAdapter = new UnitListAdapter(DtWordOnline.this, getActivity(), matchedWords);
				wordListView.setAdapter(wordAdapter);
				wordListView.setOnItemClickListener(new ItemClickRouter(12, DtWordOnline.this));
			}
			else
				Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show();
	}
	@Override
	public final void onRequestResult(int code, String msg, JSONArray words, String NI) {
		// Only code 33 answers the word request sent from onViewCreated; other codes are ignored.
		if(code == 33) {
			totalCount = 0;
			loadedCount = 0;
			progressBar.setProgress(0);
			if(words!=null) {
				ArrayList<BookDetail> wordList = new ArrayList<>();
				// Storing the new list on the unit lets a later view of the same unit take the
				// direct path in onViewCreated.
				unitInfo.m_dtwordlist=wordList;
				for(int i=0; i<words.length(); i++) {
					final JSONArray array = words.optJSONArray(i);
					// Each row is read by position with empty or zero defaults: element 3 names
					// the word's local file and element 4 is used as its download source, and
					// elements 5 and 6 do the same for the second file.
					String word=array.optString(0, "");
					String phonetic=array.optString(1, "");
					String translation=array.optString(2, "");
					String audio=array.optString(3, "");
					String example=array.optString(4, "");
					String exampleAudio=array.optString(5, "");
					String exampleTranslation=array.optString(6, "");
					int type=array.optInt(7, 0);
					final BookDetail wordInfo=new BookDetail();
					wordInfo.word=word;
					wordInfo.phonetic=phonetic;
					wordInfo.meaning=translation;
					wordInfo.audioFile=audio;
					wordInfo.audioUrl=example;
					wordInfo.sentenceAudioFile=exampleAudio;
					wordInfo.sentenceAudioUrl=exampleTranslation;
					wordInfo.type=type;
					unitInfo.m_dtwordlist.add(wordInfo);
					// Fetch audio files that are not cached yet
					if (example.length()>2 && !loadedFiles.contains(audio) && isInsideFolder(audioBaseUrl, audio)) {
						final String[] data = new String[]{example, audioBaseUrl + audio};
						final DownloadTask task = new DownloadTask(0, new HomeImageCallback(3, DtWordOnline.this));
						totalCount++;
						task.executeOnExecutor(HttpPostTask.cachedExecutor, data);
						loadedFiles.add(audio);
					}
					if (exampleTranslation.length()>2 && !loadedFiles.contains(exampleAudio) && isInsideFolder(audioBaseUrl, exampleAudio)) {
						final String[] data = new String[]{exampleTranslation, audioBaseUrl + exampleAudio};
						final DownloadTask task = new DownloadTask(0, new HomeImageCallback(3, DtWordOnline.this));
						totalCount++;
						task.executeOnExecutor(HttpPostTask.cachedExecutor, data);
						loadedFiles.add(exampleAudio);
					}
				}
				// Called inside the null check, so an empty or missing answer leaves the old list
				// on screen.
				populateWordList();
			}
			// The popup is dismissed here only when loadedCount has already reached totalCount,
			// for example 0 >= 0 when nothing was queued; otherwise it stays open.
			progressBar.setMax(totalCount);
			if(loadedCount>=totalCount && popupWindow !=null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}
	/**
	 * Both paths are made canonical, so names with ".." or links are resolved first; "../x.mp3"
	 * lands outside the folder and gives false, as does any IOException.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			final File dir = new File(base).getCanonicalFile();
			final File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(dir.getPath() + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}
	/**
	 * Only visible rows have child views, so the position is turned into a child index; with the
	 * first visible row at 10, position 12 is child 2, and rows off screen give null.
	 */
	public final View findItemView(ListView listView, int position) {
		if (listView == null) return null;
		final int firstVisible = listView.getFirstVisiblePosition();
		final int lastVisible = listView.getLastVisiblePosition();
		if (position < firstVisible || position > lastVisible) return null;
		return listView.getChildAt(position - firstVisible);
	}
	public static void playWord(DtWordOnline view, int position, boolean resetLetters) {
		if (position < 0 || view.wordAdapter == null || view.wordAdapter.items == null
				|| position > view.wordAdapter.items.size() - 1) return;
		final BookDetail playback = (BookDetail) view.wordAdapter.items.get(position);
		if (playback == null || view.mediaPlayer == null) return;
		// Cancelling the running timer and handler callbacks first stops steps scheduled for the
		// previous word from firing during this one.
		if (view.playbackTimer != null) {
			view.playbackTimer.cancel();
			view.playbackTimer = null;
		}
		if (view.handler != null) {
			view.handler.removeCallbacksAndMessages(null);
			view.handler = null;
		}
		// The old row is restyled only when it is visible; its playing flag is cleared either way.
		if (view.currentWord != null) {
			final View previousView = view.findItemView(view.wordListView, view.currentWord.index);
			if (previousView != null) {
				previousView.setBackgroundResource(R.drawable.shape_textview);
				previousView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
			}
			view.currentWord.playing = false;
		}
		view.currentWord = playback;
		if (resetLetters) {
			view.letterLayout.removeAllViews();
			view.maskedWord = "";
			final int wordLength = view.currentWord.word.length();
			if (wordLength > 0) {
				// Letter keyboard: the word's distinct letters plus random extra letters
				final StringBuilder builder = new StringBuilder();
				final ArrayList<String> list = new ArrayList<>();
				// For "cat" the mask becomes "_ _ _ " and the distinct letters are c, a and t.
				for (int i = 0; i < wordLength; i++) {
					builder.append("_ ");
					final String ch = view.currentWord.word.substring(i, i + 1);
					if (!list.contains(ch)) list.add(ch);
				}
				view.maskedWord = builder.toString();
				// The keyboard adds chapterIndex random letters to the distinct ones unless that
				// total would reach 26 minus chapterIndex, in which case every letter a to z is
				// added; with 3 distinct letters and chapterIndex 4, need is 7, which is below 22,
				// so 7 tiles are built.
				final int need = list.size() + MainApp.adManager.chapterIndex;
				if (need < 26 - MainApp.adManager.chapterIndex) {
					while (list.size() < need) {
						final String ch = String.valueOf((char) (97 + (int) (Math.random() * 26)));
						if (!list.contains(ch)) list.add(ch);
					}
				}
				else {
					for (int i = 0; i < 26; i++) {
						final String ch = String.valueOf((char) (97 + i));
						if (!list.contains(ch)) list.add(ch);
					}
				}
				Collections.shuffle(list);
				// A tile is 44dp wide plus 1dp margin on each side; rows is the count of rows
				// needed at full width, and perLayout spreads the tiles evenly, so 7 tiles with 6
				// per row give 2 rows of 4 and 3.
				final int unitW = view.getResources().getDimensionPixelSize(R.dimen.App_size_dp44) + view.getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
				final int perRow = (MainApp.screenWidth - view.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / unitW;
				final int rows = (int) Math.ceil((double) list.size() / perRow);
				final int perLayout = (int) Math.ceil((double) list.size() / rows);
				LinearLayout row = null;
				final DtWordOnlineTouchListener letterTouch = new DtWordOnlineTouchListener(view, 1);
				for (int i = 0; i < list.size(); i++) {
					// A new row starts every perLayout tiles, so row is never null when the first
					// tile is added.
					if (i % perLayout == 0) {
						row = new LinearLayout(view.activity);
						row.setOrientation(LinearLayout.HORIZONTAL);
						row.setGravity(Gravity.CENTER);
						final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						rowParams.gravity = Gravity.CENTER;
						row.setLayoutParams(rowParams);
						view.letterLayout.addView(row);
					}
					final TextView tv = new TextView(view.activity);
					tv.setGravity(Gravity.CENTER);
					final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							view.getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
							view.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
					params.gravity = Gravity.CENTER;
					params.setMargins(view.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
							view.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
							view.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
							view.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
					tv.setLayoutParams(params);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					tv.setText(list.get(i));
					tv.setTextColor(view.getResources().getColor(R.color.colorLightBlack));
					tv.setBackgroundResource(R.drawable.gradual_blue);
					tv.setOnTouchListener(letterTouch);
					row.addView(tv);
				}
			}
			view.wordText.setText(view.maskedWord);
		}
		final View currentView = view.findItemView(view.wordListView, view.currentWord.index);
		if (currentView != null) {
			currentView.setBackgroundResource(R.drawable.shape_textview_p);
			currentView.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
		}
		view.currentWord.playing = true;
		// Odd passes use the second audio file when one exists
		final String url;
		// The first file is used on even passes and whenever the second file name is empty.
		if (view.playIndex % 2 == 0) url = view.audioBaseUrl + playback.audioFile;
		else {
			if (TextUtils.isEmpty(playback.sentenceAudioFile)) url = view.audioBaseUrl + playback.audioFile;
			else url = view.audioBaseUrl + playback.sentenceAudioFile;
		}
		boolean played = false;
		// A missing file skips playback, so the timer below runs with 0 ms and the sequence moves
		// on without sound.
		if(new File(url).exists()) {
			view.mediaPlayer.reset();
			try {
				view.mediaPlayer.setDataSource(url);
				view.mediaPlayer.prepare();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The speed is changed only on Android 6.0 and later, and only when it differs
					// from the wanted rate by more than 0.01.
					if(Math.abs(view.mediaPlayer.getPlaybackParams().getSpeed() - ((float)view.speedLevel)/10F)>0.01) {
						view.mediaPlayer.setPlaybackParams(view.mediaPlayer.getPlaybackParams().setSpeed(((float) view.speedLevel) / 10F));
					}
				}
				view.mediaPlayer.start();
				played = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The timer length scales the clip length by the speed. For example, a 2000 ms clip at
		// speedLevel 5 (0.5x) gives 4000 ms. With nothing played the timer still starts, with 0 ms.
		view.playbackTimer = new TaskCountDownTimer(view, played ? 10*view.mediaPlayer.getDuration()/view.speedLevel : 0, 11);
		view.playbackTimer.start();
		// The list is scrolled only when the current row is off screen, so a visible row does not
		// jump.
		if (view.currentWord.index < view.wordListView.getFirstVisiblePosition()
				|| view.currentWord.index > view.wordListView.getLastVisiblePosition()) {
			view.wordListView.requestFocusFromTouch();
			view.wordListView.setSelection(view.currentWord.index);
		}
		view.actionButton.setText("暂停");
	}

	public static void pausePlayback(DtWordOnline view) {
		// Nothing is done once the activity is finishing or the fragment is marked destroyed,
		// since its views and player may already be gone.
		if (view.activity.isFinishing() || view.destroyed) return;
		if (view.mediaPlayer == null) return;
		if (view.playbackTimer != null) {
			view.playbackTimer.cancel();
			view.playbackTimer = null;
		}
		if (view.handler != null) {
			view.handler.removeCallbacksAndMessages(null);
			view.handler = null;
		}
		// Only the play icon is hidden; the row keeps its highlighted background and currentWord
		// stays set.
		if (view.currentWord != null) {
			view.currentWord.playing = false;
			final View currentView = view.findItemView(view.wordListView, view.currentWord.index);
			if (currentView != null) {
				currentView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
			}
		}
		if (view.mediaPlayer.isPlaying()) view.mediaPlayer.pause();
		view.actionButton.setText("开始");
	}
}
