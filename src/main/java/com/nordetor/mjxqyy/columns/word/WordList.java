/*
 * Shows the current unit's words as a list, loads them from the server when none are held in
 * memory, and queues downloads of their audio and image files into per-book folders. onViewCreated
 * sets up the player, the study-mode buttons and the directory listings, then either reuses
 * MainApp.bookInfo.m_CurrentUnit.m_wordlist or shows a touch-blocking progress popup and sends
 * request 110. onResponse rebuilds the word list from the JSON rows, calls queueDownload for each
 * file not already named in imageFiles or audioFiles, and counts questions. Each finished download
 * advances loadedCount, and once it reaches pendingCount the popup is dismissed; the back, menu
 * and item click handlers return early while the popup exists. MainApp.userInfo.m_Studystate is
 * shared: the four mode buttons set it and navigateToStudy reads it to pick the destination.
 */
package com.nordetor.mjxqyy.columns.word;

import lib.base.core.ui.helper.BitmapHelper;
import lib.base.core.ui.menu.MenuPopup;
import lib.base.core.util.AudioDownloadTask;
import lib.base.core.util.BaseFragment;
import lib.base.core.util.ImageDownloadTask;
import lib.base.core.util.RequestSender;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WordList extends BaseFragment
{

	public ListView listView;
	public TextView titleView;
	/**
	 * pendingCount counts downloads queued by queueDownload since the last reset in onResponse,
	 * and loadedCount counts those that reported completion; the popup closes when loadedCount
	 * catches up.
	 */
	public int pendingCount = 0;
	public int loadedCount = 0;
	/**
	 * Assigned only when onViewCreated builds the loading popup, which is also the only path here
	 * that sends request 110.
	 */
	public ProgressBar progressBar;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept so WordAdapter.getView can inflate list rows.
		this.inflater = inflater;
		pageName = "WordList";
		return inflater.inflate(R.layout.fragment_wordlist, container, false);
	}


	@Override
	public void onResponse(int method, String pattern, JSONArray resultArray, String extra, byte[] byteArray)
	{
		// 110: 当前单元的单词列表
		if(method == 110)
		{
			// Counters restart so the progress maximum set after the loop reflects only this
			// response's downloads.
			pendingCount = 0;
			loadedCount = 0;
			progressBar.setProgress(0);
			// clear() empties the old ArrayList itself, so any other holder of that same reference
			// also sees it empty before the new list replaces it.
			if(MainApp.bookInfo.m_CurrentUnit.m_wordlist != null)
			{
				MainApp.bookInfo.m_CurrentUnit.m_wordlist.clear();
				MainApp.bookInfo.m_CurrentUnit.m_wordlist.trimToSize();
				MainApp.bookInfo.m_CurrentUnit.m_wordlist = null;
			}

			MainApp.bookInfo.m_CurrentUnit.m_wordlist = new ArrayList<>();

			// Counts questions: two per word plus one per exercise. For example, three words with
			// 1, 0 and 2 exercises give 6 + 3 = 9, stored as m_questionCount.
			int msgnum = 0;
			if(resultArray != null)
			{
				for(int i=0 ; i<resultArray.length() ; i++)
				{
					JSONArray jsonArray = resultArray.optJSONArray(i);
					msgnum += 2;

					WordData wordData = new WordData();

					// Each row is a positional array; a missing index falls back to 0 or ""
					// through optInt and optString. Indices 12, 13 and 32 are not read.
					int wordID = jsonArray.optInt(0, 0);
					String worden = jsonArray.optString(1, "");
					String wordcn = jsonArray.optString(2, "");
					String phonetic = jsonArray.optString(3, "");
					String audio0 = jsonArray.optString(4, "");
					String audio0url = jsonArray.optString(5, "");
					String audio1 = jsonArray.optString(6, "");
					String audio1url = jsonArray.optString(7, "");
					String video = jsonArray.optString(8, "");
					String videourl = jsonArray.optString(9, "");
					String photo = jsonArray.optString(10, "");
					String photourl = jsonArray.optString(11, "");
					String antonym = jsonArray.optString(14, "");
					String synonym = jsonArray.optString(15, "");
					String derived = jsonArray.optString(16, "");
					String collocation = jsonArray.optString(17, "");
					String example = jsonArray.optString(18, "");
					String example_audio = jsonArray.optString(19, "");
					String example_audiourl = jsonArray.optString(20, "");
					String spelling = jsonArray.optString(21, "");
					String textbook = jsonArray.optString(22, "");
					String textbook_audio = jsonArray.optString(23, "");
					String textbook_audiourl = jsonArray.optString(24, "");
					String forms = jsonArray.optString(25, "");
					String note = jsonArray.optString(26, "");
					String difference = jsonArray.optString(27, "");
					String wordgroup = jsonArray.optString(28, "");
					int similar_id = jsonArray.optInt(29, 0);
					int wordgroup_id = jsonArray.optInt(30, 0);
					int inWordBook = jsonArray.optInt(31, 0);
					int readscore = jsonArray.optInt(33, 0);
					int readscore5 = jsonArray.optInt(34, 0);
					int writescore = jsonArray.optInt(35, 0);
					int writescore5 = jsonArray.optInt(36, 0);
					int ex1score5 = jsonArray.optInt(37, 0);
					int ex1score = jsonArray.optInt(38, 0);
					int ex2score5 = jsonArray.optInt(39, 0);
					int ex2score = jsonArray.optInt(40, 0);
					int examplescore = jsonArray.optInt(41, 0);
					JSONArray exerJsonArray = jsonArray.optJSONArray(42);
					String homonym = jsonArray.optString(43, "");

					// Exercises for this word; each one adds a question to msgnum and may queue
					// its own media.
					ArrayList<ExerData> list = new ArrayList<>();
					for(int k=0 ; k<exerJsonArray.length() ; k++)
					{
						msgnum += 1;

						JSONArray exerJson = exerJsonArray.optJSONArray(k);
						int qtype = exerJson.optInt(1, 0);
						String instruction = exerJson.optString(2, "");
						String question = exerJson.optString(3, "");
						String items = exerJson.optString(4, "");
						String items_url = exerJson.optString(5, "");
						String answer = exerJson.optString(6, "");
						String media = exerJson.optString(7, "");
						String media_url = exerJson.optString(8, "");
						String note2 = exerJson.optString(9, "");
						String prompt = exerJson.optString(10, "");

						// A qtype 2 exercise can carry several item images plus one audio file in
						// media, while qtype 1 carries a single image in media. items and
						// items_url are parallel lists split on CRLF and paired by index.
						if(qtype == 2)
						{
							if((items != null) && (items.trim().length() > 0))
							{
								if((items_url != null) && (items_url.trim().length() > 0))
								{
									String[] afns = items.split("\r\n");
									String[] aurls = items_url.split("\r\n");
									for(int ii=0 ; ii<aurls.length ; ii++)
									{
										// URLs of two characters or fewer count as absent. Names
										// already in imageFiles are skipped, so a file shared by
										// several words, or already on disk, is queued once.
										if((aurls[ii].length() > 2) && (!imageFiles.contains(afns[ii])))
										{
											queueDownload(aurls[ii], imageDir + afns[ii]);
											imageFiles.add(afns[ii]);
										}
									}
								}
							}

							if(media_url.length() > 2)
							{
								if(!audioFiles.contains(media))
								{
									queueDownload(media_url, audioDir + media);
									audioFiles.add(media);
								}
							}
						}
						else if(qtype == 1)
						{
							if(media_url.length() > 2)
							{
								if(!imageFiles.contains(media))
								{
									queueDownload(media_url, imageDir + media);
									imageFiles.add(media);
								}
							}
						}

						ExerData exerData = new ExerData();
						exerData.qtype = qtype;
						exerData.question = question;
						exerData.items = items;
						exerData.answer = answer;
						exerData.media = media;
						exerData.instruction = instruction;
						exerData.note = note2;
						exerData.prompt = prompt;
						list.add(exerData);
					}

					wordData.exercise = list;

					// Turns every line break in the meaning into <br>. For example, "a\r\nb^c"
					// becomes "a<br>b<br>c", and "a\r\n^b" first gives "a<br><br>b" and then
					// collapses to "a<br>b".
					wordcn = wordcn.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");

					wordData.wordid = wordID;
					wordData.worden = worden;
					wordData.wordcn = wordcn;
					wordData.phonetic = phonetic;
					wordData.antonym = antonym;
					wordData.synonym = synonym;
					wordData.collocation = collocation;
					wordData.example = example;
					wordData.example_audio = example_audio;
					wordData.spelling = spelling;
					wordData.derived = derived;
					wordData.textbook = textbook;
					wordData.textbook_audio = textbook_audio;
					wordData.readscore = readscore;
					wordData.readscore5 = readscore5;
					wordData.writescore = writescore;
					wordData.writescore5 = writescore5;
					// Exercise slots the word lacks get -1, so the adapter's third star can tell a
					// missing exercise from a low score. No exercises sets both pairs to -1; one
					// exercise sets only the ex2 pair to -1.
					if(list.size() == 0)
					{
						wordData.ex1score5 = -1;
						wordData.ex1score = -1;
						wordData.ex2score5 = -1;
						wordData.ex2score = -1;
					}
					else if(list.size() == 1)
					{
						wordData.ex1score5 = ex1score5;
						wordData.ex1score = ex1score;
						wordData.ex2score5 = -1;
						wordData.ex2score = -1;
					}
					else
					{
						wordData.ex1score5 = ex1score5;
						wordData.ex1score = ex1score;
						wordData.ex2score5 = ex2score5;
						wordData.ex2score = ex2score;
					}
					wordData.examplescore = examplescore;
					wordData.inwordbook = inWordBook;
					wordData.forms = forms;
					wordData.note = note;
					wordData.difference = difference;
					wordData.wordgroup = wordgroup;
					wordData.similar_id = similar_id;
					wordData.wordgroup_id = wordgroup_id;
					wordData.homonym = homonym;
					// These fields are not in this response and are set to empty strings.
					wordData.wordfun = "";
					wordData.wordroot = "";
					wordData.prefix = "";
					wordData.suffix = "";

					wordData.audio0 = audio0;
					wordData.audio1 = audio1;
					wordData.video = video;
					wordData.videourl = videourl;
					wordData.photo = photo;
					wordData.photourl = photourl;

					// 单词资源
					if(audio0url.length() > 2)
					{
						if(!audioFiles.contains(audio0))
						{
							queueDownload(audio0url, audioDir + audio0);
							audioFiles.add(audio0);
						}
					}
					if(audio1url.length() > 2)
					{
						if(!audioFiles.contains(audio1))
						{
							queueDownload(audio1url, audioDir + audio1);
							audioFiles.add(audio1);
						}
					}

					// 例句音频
					if((example_audio != null) && (example_audio.trim().length() > 0))
					{
						if((example_audiourl != null) && (example_audiourl.trim().length() > 0))
						{
							// Example audio holds several file names joined by "##", paired by
							// index with the URLs joined the same way.
							String[] fns = example_audio.split("##");
							String[] urls = example_audiourl.split("##");
							for(int ii=0 ; ii<urls.length ; ii++)
							{
								if((urls[ii].length() > 2) && (!audioFiles.contains(fns[ii])))
								{
									queueDownload(urls[ii], audioDir + fns[ii]);
									audioFiles.add(fns[ii]);
								}
							}
						}
					}

					// 课文音频
					if((textbook_audio != null) && (textbook_audio.trim().length() > 0))
					{
						if((textbook_audiourl != null) && (textbook_audiourl.trim().length() > 0))
						{
							// Textbook audio follows the same "##" pairing as example audio.
							String[] fns = textbook_audio.split("##");
							String[] urls = textbook_audiourl.split("##");
							for(int ii=0 ; ii<urls.length ; ii++)
							{
								if((urls[ii].length() > 2) && (!audioFiles.contains(fns[ii])))
								{
									queueDownload(urls[ii], audioDir + fns[ii]);
									audioFiles.add(fns[ii]);
								}
							}
						}
					}

					MainApp.bookInfo.m_CurrentUnit.m_wordlist.add(wordData);
				}
			}

			// The maximum is set only after every queueDownload call, so the bar reads loadedCount
			// out of pendingCount. Downloads that finished earlier have already moved the
			// progress.
			progressBar.setMax(pendingCount);

			// With no words, no adapter is attached and the title shows a placeholder instead.
			if(MainApp.bookInfo.m_CurrentUnit.m_wordlist.size() > 0)
			{
				wordAdapter = new WordAdapter(MainApp.bookInfo.m_CurrentUnit.m_wordlist);
				listView.setAdapter(wordAdapter);
				listView.setOnItemClickListener(new ItemClickListener());
			}
			else
			{
				titleView.setText("数据整理中...");
			}

			MainApp.bookInfo.m_CurrentUnit.m_questionCount = msgnum;

			// When nothing was queued, pendingCount is 0 and no completion callback will arrive,
			// so the popup is closed here. Otherwise the last download's callback closes it.
			if(loadedCount >= pendingCount)
			{
				if(popupWindow != null)
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		}
	}





	/**
	 * Paths that resolve outside both imageDir and audioDir are dropped before counting, so they
	 * never raise pendingCount. pendingCount is raised before the task starts, so a quick
	 * completion cannot push loadedCount past it.
	 */
	public final void queueDownload(final String url, final String path)
	{
		if(!isInsideDir(imageDir, path) && !isInsideDir(audioDir, path)) return;
		pendingCount++;
		AudioDownloadTask at = new AudioDownloadTask(new AudioDownloadTask.Callback()
		{
			@Override
			public void onComplete(String s)
			{
				// The adapter is refreshed only by the completion that closes the popup, so rows
				// redraw once with the downloaded files present.
				loadedCount++;
				progressBar.setProgress(loadedCount);
				if(loadedCount >= pendingCount)
				{
					if(popupWindow != null)
					{
						popupWindow.dismiss();
						popupWindow = null;
						wordAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onProgress(Integer... values)
			{

			}
		});

		// Runs on RequestSender's shared executor, passing the URL and the target path as task
		// arguments.
		at.executeOnExecutor(RequestSender.executor, url, path);
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. For example,
	 * ".../img/../x.png" becomes ".../x.png" and fails the check. Appending the separator stops
	 * "/img2/a" from matching base "/img", and a path equal to the directory itself returns false.
	 * Null input or an IOException also gives false.
	 */
	private static boolean isInsideDir(String dir, String path)
	{
		if(dir == null || path == null) return false;
		try
		{
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}








	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The loading popup is dismissed with the view so it does not stay on screen after the
		// fragment's view is gone.
		if(popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}

		// The player is stopped, released and nulled; AudioClickListener then ignores clicks
		// through its null check.
		if(mediaPlayer != null)
		{
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}




	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Without a current unit there is nothing to list, so it goes back to the unit screen.
		if(MainApp.bookInfo.m_CurrentUnit == null)
		{
			mainActivity.navController.navigate(R.id.id_wordunit);
			return;
		}

		mainActivity.setHeader("单词学习", MainApp.bookInfo.m_CurrentUnit.unitname);

		// Each entry resets the study mode to 0, which matches the study button being highlighted
		// below.
		MainApp.userInfo.m_Studystate = 0;

		// Per-book folders under MainApp.rootPath. The trailing slash is needed because file names
		// are appended directly.
		imageDir = MainApp.rootPath + "/book" + MainApp.bookInfo.m_BookID + "/img/";
		audioDir = MainApp.rootPath + "/book" + MainApp.bookInfo.m_BookID + "/audio/";
		// Snapshots of the file names already present; onResponse adds each name as it queues a
		// download so later rows skip it.
		imageFiles = BitmapHelper.listFileNames(imageDir);
		audioFiles = BitmapHelper.listFileNames(audioDir);

		audioClickListener = new AudioClickListener();
		mediaPlayer = new MediaPlayer();
		// Playback icons are driven by the player: level 0 once prepared, and reset on completion
		// unless paused is set.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				if(playingView != null)
				{
					playingView.setImageLevel(0);
				}


			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				if(paused) return;
				if(playingView != null)
				{
					resetPlayIcon(playingView);
				}


			}
		});

		listView = (ListView) rootView.findViewById(R.id.lvWords);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		titleView.setText(MainApp.bookInfo.m_CurrentUnit.unitname);
		rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Navigation is blocked while the loading popup is showing.
				if(popupWindow != null) return;
				mainActivity.beforeNavigate();
				mainActivity.navController.navigate(R.id.id_wordunit);
			}
		});
		rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());
		final Button studyButton = (Button) rootView.findViewById(R.id.btStudy);
		final Button followButton = (Button) rootView.findViewById(R.id.btFollow);
		final Button dictationButton = (Button) rootView.findViewById(R.id.btDictation);
		final Button readButton = (Button) rootView.findViewById(R.id.btRead);
		studyButton.setBackgroundResource(R.drawable.ic_button_primary);
		// Each mode button works in two steps: a tap on an unselected mode selects and highlights
		// it, and a tap on the selected mode starts study at the first word. For example, in state
		// 0 a tap on follow sets state 1, and a second tap opens id_wordread.
		studyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(MainApp.userInfo.m_Studystate == 0)
				{
					navigateToStudy(0);
				}
				else
				{
					MainApp.userInfo.m_Studystate = 0;
					studyButton.setBackgroundResource(R.drawable.ic_button_primary);
					followButton.setBackgroundResource(R.drawable.ic_button_accent);
					dictationButton.setBackgroundResource(R.drawable.ic_button_accent);
					readButton.setBackgroundResource(R.drawable.ic_button_accent);
				}
			}
		});
		followButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(MainApp.userInfo.m_Studystate == 1)
				{
					navigateToStudy(0);
				}
				else
				{
					MainApp.userInfo.m_Studystate = 1;
					studyButton.setBackgroundResource(R.drawable.ic_button_accent);
					followButton.setBackgroundResource(R.drawable.ic_button_primary);
					dictationButton.setBackgroundResource(R.drawable.ic_button_accent);
					readButton.setBackgroundResource(R.drawable.ic_button_accent);
				}
			}
		});
		dictationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(MainApp.userInfo.m_Studystate == 2)
				{
					navigateToStudy(0);
				}
				else
				{
					MainApp.userInfo.m_Studystate = 2;
					studyButton.setBackgroundResource(R.drawable.ic_button_accent);
					followButton.setBackgroundResource(R.drawable.ic_button_accent);
					dictationButton.setBackgroundResource(R.drawable.ic_button_primary);
					readButton.setBackgroundResource(R.drawable.ic_button_accent);
				}
			}
		});
		readButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(MainApp.userInfo.m_Studystate == 3)
				{
					navigateToStudy(0);
				}
				else
				{
					MainApp.userInfo.m_Studystate = 3;
					studyButton.setBackgroundResource(R.drawable.ic_button_accent);
					followButton.setBackgroundResource(R.drawable.ic_button_accent);
					dictationButton.setBackgroundResource(R.drawable.ic_button_accent);
					readButton.setBackgroundResource(R.drawable.ic_button_primary);
				}
			}
		});

		// Words already loaded for this unit are reused with no request or popup, so progressBar
		// stays unassigned on this path.
		if((MainApp.bookInfo.m_CurrentUnit.m_wordlist != null) && (MainApp.bookInfo.m_CurrentUnit.m_wordlist.size() != 0))
		{
			wordAdapter = new WordAdapter(MainApp.bookInfo.m_CurrentUnit.m_wordlist);
			listView.setAdapter(wordAdapter);
			listView.setOnItemClickListener(new ItemClickListener());
			return;
		}

		// The popup is neither focusable nor touchable and is centred on the decor view; it acts
		// as the loading lock checked by the click handlers.
		popupWindow = new PopupWindow();
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(false);
		View mmView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
		progressBar = (ProgressBar) mmView.findViewById(R.id.pbLoading);
		progressBar.setProgress(0);
		popupWindow.setContentView(mmView);
		popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0,0);

		RequestSender sender = new RequestSender(mainActivity);
		// Asks for the unit's words by its _id; the reply arrives in onResponse with method 110.
		sender.sendRequest(String.valueOf(110), String.valueOf(MainApp.bookInfo.m_CurrentUnit._id), "1");
	}

	/**
	 * State 1 opens id_wordread and state 2 opens id_wordwrite; 0, 3 and any other value open
	 * id_wordmain. StudyingIndex records which word to start from.
	 */
	private void navigateToStudy(int index)
	{
		mainActivity.beforeNavigate();
		MainApp.bookInfo.m_CurrentUnit.StudyingIndex = index;
		switch(MainApp.userInfo.m_Studystate)
		{
		case 1:
			mainActivity.navController.navigate(R.id.id_wordread);
			break;
		case 2:
			mainActivity.navController.navigate(R.id.id_wordwrite);
			break;
		default:
			mainActivity.navController.navigate(R.id.id_wordmain);
			break;
		}
	}



	public List<String> imageFiles;
	public List<String> audioFiles;

	public String audioDir;
	public String imageDir;

	public MediaPlayer mediaPlayer;
	public ImageView playingView;
	public LayoutInflater inflater;
	public WordAdapter wordAdapter;
	public AudioClickListener audioClickListener;

	/**
	 * The clicked view's tag holds the full audio path. A missing or empty file is ignored, and a
	 * clip already playing is paused and its icon reset before switching. reset() must come before
	 * setDataSource, and prepare() runs synchronously on the calling thread; on IOException
	 * playingView has already moved to the new view.
	 */
	public class AudioClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(mediaPlayer == null) return;

			String fileName = (String) v.getTag();

			File audioFile = new File(fileName);

			if(!audioFile.exists() || audioFile.length() <= 0) return;

			if(mediaPlayer.isPlaying())
			{
				resetPlayIcon(playingView);
				mediaPlayer.pause();
			}
			playingView = (ImageView) v;

			mediaPlayer.reset();

			try
			{
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.prepare();
			}
			catch(IOException ioException)
			{
				ioException.printStackTrace();
				return;
			}
			mediaPlayer.start();
		}
	}

	/**
	 * Clicks are ignored while loading; the row position becomes the starting word index.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(popupWindow != null) return;
			navigateToStudy(position);
		}
	}

	/**
	 * The menu is ignored while loading or when no unit list exists.
	 */
	public class MenuClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(popupWindow != null) return;
			if(MainApp.bookInfo.m_unitlist == null) return;
			mainActivity.beforeNavigate();
			new MenuPopup(mainActivity).show();
		}
	}

	/**
	 * The adapter holds the same list reference it is given, so clearing the unit's list in
	 * onResponse also empties this adapter's data.
	 */
	public class WordAdapter extends BaseAdapter
	{
		public final ArrayList<WordData> wordList;

		public WordAdapter(ArrayList<WordData> list)
		{
			wordList = list;
		}

		@Override
		public int getCount()
		{
			return (wordList != null) ? wordList.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return wordList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are simply positions, because words have no separate stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse it to avoid
			// repeated findViewById calls.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_wordlist, parent, false);
				holder = new ViewHolder();
				holder.playButton = convertView.findViewById(R.id.ivclickplay);
				holder.wordView = convertView.findViewById(R.id.tvWord);
				holder.meaningView = convertView.findViewById(R.id.tvWordcn);
				holder.star1 = convertView.findViewById(R.id.ivStar1);
				holder.star2 = convertView.findViewById(R.id.ivStar2);
				holder.star3 = convertView.findViewById(R.id.ivStar3);

				holder.wordImage = convertView.findViewById(R.id.ivWord);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final WordData word = wordList.get(position);
			holder.wordView.setText(word.worden);

			// Puts the phonetic before the meaning and flattens "|" and "<br>" to spaces so the
			// meaning shows on one line, then parses the result as HTML.
			holder.meaningView.setText(Html.fromHtml(word.phonetic + word.wordcn.replace("|", " ").replace("<br>", " ")));

			// A recycled row may still show the previous word's picture. Clearing it and setting
			// the tag to the wanted path lets late callbacks check whether the row still belongs
			// to this word.
			holder.wordImage.setImageBitmap(null);
			holder.wordImage.setTag(null);
			if(!TextUtils.isEmpty(word.photo) && !TextUtils.isEmpty(word.photourl))
			{
				final String imagePath = imageDir + word.photo;

				File imageFile = new File(imagePath);
				// Downloads when the file is absent, is not a regular file, or is empty; otherwise
				// decodes it from disk.
				boolean needDownload = !(imageFile.exists() && imageFile.isFile() && imageFile.length() > 0);

				final ImageView wordImageView = holder.wordImage;
				wordImageView.setTag(imagePath);
				if(needDownload)
				{
					if(!isInsideDir(imageDir, imagePath)) return convertView;
					ImageDownloadTask task = new ImageDownloadTask(new ImageDownloadTask.BitmapCallback()
					{
						@Override
						public void onLoaded(Bitmap bm)
						{
							// By the time the download finishes the view may be showing another
							// word, so the bitmap is applied only if the tag still matches this
							// path.
							if(imagePath.equals(wordImageView.getTag()))
							{
								wordImageView.setImageBitmap(bm);
							}
						}
					}, true);

					task.executeOnExecutor(RequestSender.executor, word.photourl, imagePath);
				}
				else
				{
					Bitmap wordBitmap = BitmapFactory.decodeFile(imagePath);
					holder.wordImage.setImageBitmap(wordBitmap);
				}
			}

			// Star 1 is lit when readscore5 is at least 3, and star 2 when writescore5 is at least
			// 3.
			if(word.readscore5 >= 3)
			{
				holder.star1.setImageResource(R.drawable.ic_star_on);
			}
			else
			{
				holder.star1.setImageResource(R.drawable.ic_star_off);
			}

			if(word.writescore5 >= 3)
			{
				holder.star2.setImageResource(R.drawable.ic_star_on);
			}
			else
			{
				holder.star2.setImageResource(R.drawable.ic_star_off);
			}

			// With no exercises (both -1), star 3 needs both read and write scores of at least 3.
			// Otherwise each exercise score must be absent (below 0) or at least 3. For example,
			// ex1score5 4 with ex2score5 -1 lights it, while ex1score5 2 does not.
			if((word.ex1score5 == -1) && (word.ex2score5 == -1))
			{
				if((word.readscore5 >= 3) && (word.writescore5 >= 3))
				{
					holder.star3.setImageResource(R.drawable.ic_star_on);
				}
				else
				{
					holder.star3.setImageResource(R.drawable.ic_star_off);
				}
			}
			else
			{
				if((word.ex1score5 < 0) || (word.ex1score5 >= 3))
				{
					if((word.ex2score5 < 0) || (word.ex2score5 >= 3))
					{
						holder.star3.setImageResource(R.drawable.ic_star_on);
					}
					else
					{
						holder.star3.setImageResource(R.drawable.ic_star_off);
					}
				}
				else
				{
					holder.star3.setImageResource(R.drawable.ic_star_off);
				}
			}

			// The tag carries the full audio path that AudioClickListener plays, and the icon is
			// reset so a recycled row does not keep a playing state.
			holder.playButton.setOnClickListener(audioClickListener);
			holder.playButton.setTag(audioDir + word.audio0);
			resetPlayIcon(holder.playButton);

			return convertView;
		}

		public class ViewHolder
		{
			public TextView wordView;
			public ImageView playButton;
			public TextView meaningView;
			public ImageView star1;
			public ImageView star2;
			public ImageView star3;
			public ImageView wordImage;
		}
	}


}
