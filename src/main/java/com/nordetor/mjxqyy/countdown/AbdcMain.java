/*
 * Runs a word-study screen that shows one word at a time from a list fetched from the server.
 * onViewCreated prepares per-book audio and image folders, a MediaPlayer, the views, the
 * Letter.data bytes and the click listeners, then sends request 115. onRequestResult turns the
 * reply rows into PlaybackEntry objects and shows the first one. showWord fills the views for a
 * given index, starts downloads for any missing audio or image file, records the word in shared
 * preferences and triggers the first available recording. Helper listener and callback classes
 * receive this fragment and its public fields, and onDestroyView releases the player and cancels
 * the timer.
 */
package com.nordetor.mjxqyy.countdown;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import adapter.MediaCompletionHandler;
import adapters.TaskDispatcher;
import app.ads.TaggedPreparedListener;
import com.nordetor.mjxqyy.countdown.PlaybackEntry;
import com.nordetor.mjxqyy.letter.LetterDataLoader;
import appstate.ApiCodes;

public class AbdcMain extends BaseFragment {
	/**
	 * Holds PlaybackEntry objects in server order. It is null until onRequestResult builds it, and
	 * showWord indexes into it directly, so any index passed there must lie within its size.
	 */
	public ArrayList wordList;
    public PlaybackEntry currentWord;
    public int currentIndex;
    public boolean hasCurrentWord; // 标记 currentWord 是否有效
    public MediaPlayer mediaPlayer;
    public TextView titleText;
    public TextView englishText;
    public TextView chineseText;
    public TextView phoneticText;
    /**
     * Speaker icons for the word's two recordings. Besides the image level, their enabled state is
     * what showWord checks at the end to choose which recording to trigger.
     */
    public ImageView audio0Image;
    public ImageView audio1Image;
    public ImageView wordImage;
    /**
     * At most one of these is visible at a time, because each is matched against a different level
     * value: 1, 3 or 5.
     */
    public ImageView level1Icon;
    public ImageView level2Icon;
    public ImageView level3Icon;
    public Button readButton;
    public Button spellButton;
    public Button level1Button;
    public Button level2Button;
    public Button level3Button;

    public boolean letterSound;  // 是否播放字母发音
    public boolean animateWord;  // 是否显示单词动画
    
    /**
     * Local paths of the current word's first and second recording, built as audioDir plus the
     * file name. Each is reassigned only when the word has that file name, so it can still hold an
     * earlier word's path.
     */
    public String firstAudioPath;
    public String secondAudioPath;
    public String audioDir;
    public String imageDir;
    public byte[] letterData;  // Letter.data 文件内容
    
    public int pendingCount;
    public PageCountDownTimer countdownTimer;
    
    public TaskDispatcher dataAdapter;
    /** Set when the view is destroyed, so late timer ticks leave the views alone. */
    public boolean destroyed;
    
    // 单词图片翻转动画
    public static void animateWordImage(AbdcMain main) {
        if (!main.animateWord) {
            return;
        }
        // A large camera distance keeps the Y-axis flip from being drawn with strong perspective
        // that would stretch the image past its bounds.
        main.wordImage.setCameraDistance(60000.0f);
        // One full turn from 0 to 360 degrees over two seconds, so the image ends facing front as
        // it started.
        ObjectAnimator animator = ObjectAnimator.ofFloat(main.wordImage, "rotationY", 0.0f, 360.0f);
        animator.setDuration(2000L);
        animator.start();
    }

    // 判断文件路径是否位于指定目录之内
    private static boolean isInsideDir(String dir, String path) {
        try {
            // Appending the separator stops a sibling folder such as audio2 from passing as inside
            // audio. Canonical paths resolve '..', so a name like ../img/a.png under audio/ lands
            // in img and returns false.
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, which leaves the icon disabled
            // or the image empty.
            return false;
        }
    }
    
    // 显示指定单词数据的方法
    public void showWord(int index) {
    	// Stops any running countdown before switching words, so its ticks do not carry over to
    	// the new word.
    	if (countdownTimer != null) {
    		countdownTimer.cancel();
        }
        // 读取当前要显示的单词
    	currentIndex = index;
        // Throws IndexOutOfBoundsException when index is outside wordList, so callers must pass a
        // value from 0 to size-1.
        currentWord = (PlaybackEntry)wordList.get(index);
        hasCurrentWord = true;

        // 从参数文件中读取发音和动画设置
        SharedPreferences readPrefs = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Both settings are read again for each word, defaulting to true, so a change made
        // elsewhere applies from the next word shown.
        letterSound = readPrefs.getBoolean("AbdcLetterSound",true); // 是否播放字母发音
        animateWord = readPrefs.getBoolean("AbdcWordAnimate",true); // 是否显示单词动画
   				
        int size = wordList.size();
        // index is zero-based, so showing index 0 of a 20-word list gives 第1/20个.
        String title = String.format(Locale.CHINESE,"爱背单词（第%d/%d个）", index+1, size);
        titleText.setText(title);
        englishText.setText(currentWord.english);
        // A '|' in the meaning text separates senses; turning it into <br> lets Html.fromHtml show
        // them on separate lines, so 'a|b' becomes two lines.
        chineseText.setText(Html.fromHtml(currentWord.chinese.replace("|","<br>")));
        phoneticText.setText(currentWord.phonetic);

        //------------------------------------------------------------------
        // 81.设置单词第一个音频显示情况
        View.OnClickListener clickAudioListener = new AudioClickListener(AbdcMain.this);
        // The icon is enabled only when a file name exists and audioDir plus that name resolves
        // inside audioDir; otherwise the else branch disables it and no download starts.
        if (!TextUtils.isEmpty(currentWord.audio0File) && isInsideDir(audioDir, audioDir + currentWord.audio0File)) {
            audio0Image.setImageLevel(1);	//0 = 无喇叭图，1 = 小喇叭图
            audio0Image.setOnClickListener(clickAudioListener);
            audio0Image.setEnabled(true);
            
        	firstAudioPath = audioDir + currentWord.audio0File;
        	File audioFile = new File(firstAudioPath);
            // A zero-length file counts as missing, so an empty file is fetched again.
            boolean fileOk = audioFile.exists() && audioFile.isFile() && audioFile.length()>0;
            if (!fileOk) {
            	// While the file is missing the tag holds the download URL; once it exists the tag
            	// holds the local path, so the tag reflects whichever source is available at this
            	// moment.
            	audio0Image.setTag(currentWord.audio0Url);
                // 下载文件
                DownloadTask thisTask = new DownloadTask(0,new DownloadCallback(AbdcMain.this,0));   
                thisTask.executeOnExecutor(HttpPostTask.cachedExecutor, currentWord.audio0Url, firstAudioPath);
            } else {
            	audio0Image.setTag(firstAudioPath);
            }
        }
        else {
            // 不显示小喇叭图
            audio0Image.setImageLevel(0);
            audio0Image.setEnabled(false);
        }
        //------------------------------------------------------------------
        // 82.设置单词第二个音频显示情况
        if (!TextUtils.isEmpty(currentWord.audio1File) && isInsideDir(audioDir, audioDir + currentWord.audio1File)) {
        	audio1Image.setImageLevel(1);	//0 = 无喇叭图，1 = 小喇叭图
        	audio1Image.setOnClickListener(clickAudioListener);
        	audio1Image.setEnabled(true);
            secondAudioPath = audioDir + currentWord.audio1File;
        	File audioFile = new File(secondAudioPath);
            boolean fileOk = audioFile.exists() && audioFile.isFile() && audioFile.length()>0;
            if (!fileOk) {
            	audio1Image.setTag(currentWord.audio1Url);
                // 下载文件
                DownloadTask thisTask = new DownloadTask(0,new DownloadCallback(AbdcMain.this,1));   
                thisTask.executeOnExecutor(HttpPostTask.cachedExecutor, currentWord.audio1Url, secondAudioPath);
            } else {
            	audio1Image.setTag(secondAudioPath);
            }
        } else {
            audio1Image.setImageLevel(0);
            audio1Image.setEnabled(false);
        }

        // An empty imageFile makes filePath equal to imageDir itself. Its canonical form lacks the
        // trailing separator, so isInsideDir fails and the image is cleared.
        String filePath = imageDir + currentWord.imageFile;
        File file = new File(filePath);
        if (!isInsideDir(imageDir, filePath)) {
        	wordImage.setImageBitmap(null);
        } else if (file.exists() && file.length() > 0) {
        	Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        	wordImage.setImageBitmap(bitmap);
        } else {
            ImageLoadTask loadTask = new ImageLoadTask(new DownloadCallback(AbdcMain.this,2));
            loadTask.executeOnExecutor(HttpPostTask.cachedExecutor, currentWord.imageUrl, filePath);
        }
        
        // Levels 1, 3 and 5 match the tags on the three level buttons. Any other value, including
        // the default 0, hides all three icons.
        if (currentWord.level == 1) {
        	level1Icon.setVisibility(View.VISIBLE);
        } else {
        	level1Icon.setVisibility(View.INVISIBLE);
        }
        if (currentWord.level == 3) {
        	level2Icon.setVisibility(View.VISIBLE);
        } else {
        	level2Icon.setVisibility(View.INVISIBLE);
        }
        if (currentWord.level == 5) {
        	level3Icon.setVisibility(View.VISIBLE);
        } else {
        	level3Icon.setVisibility(View.INVISIBLE);
        }
        
        //-------------------------------------------------------
        // 87.在注册表中写入用户正在学习单词的信息
        SharedPreferences.Editor regPrefs = activity.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
        regPrefs.putString("ItemStudied" + activity.extraFlag, "您背诵了单词 " + currentWord.english);
        regPrefs.apply();
        //-------------------------------------------------------
        if (audio0Image.isEnabled()) { // 播放第一段声音
            clickAudioListener.onClick(audio0Image);
        }
        else if (audio1Image.isEnabled()) { // 播放第二段声音
            clickAudioListener.onClick(audio1Image);
        }
    }
    
	// 创建碎片的方法
    @NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	pageKey = "AbdcMain";
		return inflater.inflate(R.layout.fragment_abdcmain, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();  
		destroyed = true;
	    if (mediaPlayer != null) {
	    	// stop is called only while playing. release then frees the player, and nulling the
	    	// field marks it as released.
	    	if (mediaPlayer.isPlaying()) {
		        mediaPlayer.stop();
		    }
	    	mediaPlayer.release();
	        mediaPlayer = null;
	    }
	    if (countdownTimer != null) {
	    	// Cancelling here stops a pending countdown from firing after the views are gone.
	    	countdownTimer.cancel();
	    }
	}
	
	// 碎片创建后处理的方法
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    activity.setTitles(MainApp.adManager.bookTitle,"爱背单词");

	    // Per-book folders under the app files directory: bookId 7 gives <files>/book7/audio/ and
	    // <files>/book7/img/. The trailing slash lets showWord append file names directly.
	    audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/";
        File audio_dir = new File(audioDir);  
        // If either folder is missing and cannot be created, the rest of setup is skipped: no
        // player, no view lookups, no request and no listeners.
        if (audio_dir.exists() ||  audio_dir.mkdirs()) {
        	imageDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
            File image_dir = new File(imageDir);  
            if (image_dir.exists() ||  image_dir.mkdirs()) {
            	mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(2, this));
                MediaCompletionHandler handler = new MediaCompletionHandler(1,this);
                mediaPlayer.setOnCompletionListener(handler);
                
            	// 初始化本屏幕界面对象和变量
                titleText = rootView.findViewById(R.id.tvTitle);
                englishText = rootView.findViewById(R.id.tvWorden);
                chineseText = rootView.findViewById(R.id.tvWordcn);
                phoneticText = rootView.findViewById(R.id.tvPhonetic);
                audio0Image = rootView.findViewById(R.id.ivAudio0);
                audio1Image = rootView.findViewById(R.id.ivAudio1);
                wordImage = rootView.findViewById(R.id.ivWord);
                readButton = rootView.findViewById(R.id.btRead);
                spellButton = rootView.findViewById(R.id.btSpell);
                level1Button = rootView.findViewById(R.id.btLevel1);
                level2Button = rootView.findViewById(R.id.btLevel2);
                level3Button = rootView.findViewById(R.id.btLevel3);
                level1Icon = rootView.findViewById(R.id.ivLevel1);
                level2Icon = rootView.findViewById(R.id.ivLevel2);
                level3Icon = rootView.findViewById(R.id.ivLevel3);

            	// 修改图片高度使其变成16:9
                LinearLayout.LayoutParams laytParams = (LinearLayout.LayoutParams) wordImage.getLayoutParams();
            	// 0.56 is close to 9/16, and 40 is taken off the screen width first. A 1080-wide
            	// screen gives (1080-40)*0.56 = 582.4, truncated to 582.
            	laytParams.height = (int)((MainApp.screenWidth - 40)*0.56);
                wordImage.setLayoutParams(laytParams);

                String letterFile = MainApp.filesDirPath + "/Letter.data";
                File letter_file = new File(letterFile);
                // The fetch is requested before the existence check. If the file is still absent
                // at that check, letterData stays null.
                LetterDataLoader.fetchIfMissing(letterFile);
                letterData = null;
            	if (letter_file.exists()) {                		
            		try (FileInputStream fis = new FileInputStream(letter_file)) {
            			// An empty file, a read that returns no bytes, or an IOException leaves
            			// letterData null. The buffer is sized from available(), the byte count
            			// the stream reports as readable.
            			if (fis.getChannel().size() != 0)	{
                            int fileSize = fis.available();
                            byte[] byteArray = new byte[fileSize];
                            int bytesRead = fis.read(byteArray);
                            fis.close();
                            letterData = bytesRead > 0 ? byteArray : null;
            			}
    		        } catch (IOException e) {
    	                e.printStackTrace();
    	            }
            	}
                HttpPostTask thisTask = new HttpPostTask(activity);
                String[] params = new String[0];
                HashMap<String, String> paramMap = new HashMap<>();
                // This function id is the call id that onRequestResult checks before building the word
                // list.
                paramMap.put("funcid", String.valueOf(115));
                // Sends the unit and level codes held in ApiCodes along with the common parameters
                // added next.
                paramMap.put("units", ApiCodes.unitsCode);
                paramMap.put("levels", ApiCodes.levelsCode);
                thisTask.addCommonParams(paramMap);
                // Mode 1 makes the reply arrive as a JSONArray, which onRequestResult expects.
                thisTask.requestMode = 1; //1 =JSONArray, 2=JSONObject
                String url = "https://app.vendor.example/v3/abdc/abdcwords";
                thisTask.url = url;
                thisTask.executeOnExecutor(HttpPostTask.cachedExecutor,params);

                // 创建 OnClickListener 实例
                WordClickListener clickListener = new WordClickListener(AbdcMain.this);
                
                //设置背单词的按钮的显示和点击响应程序
                readButton.setOnClickListener(clickListener);
                spellButton.setOnClickListener(clickListener);

                //设置单词等级选择的按钮的显示和点击响应程序
                level1Button.setTag(1);
                level1Button.setOnClickListener(clickListener);
                level2Button.setTag(3);
                level2Button.setOnClickListener(clickListener);
                level3Button.setTag(5);
                level3Button.setOnClickListener(clickListener);

                // 设置退出按钮的点击响应程序
                rootView.findViewById(R.id.ivBack).setOnClickListener(new UnitNavClickListener(AbdcMain.this));
                
                rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener(AbdcMain.this));
                wordImage.setOnClickListener(new WordImageClickListener(AbdcMain.this));
            }
        }
	}

	// 处理API异步请求返回的方法
	@Override
	public void onRequestResult(int originalCall, String errCode, JSONArray results1, String message) {
		
		// 单词数据的网络调用
		if (originalCall == 115 && results1 != null) {			
	        // A fresh list replaces any earlier one. Each row is a JSON array read by position: 0
	        // id, 1 unit id, 2 English, 3 meaning, 4 phonetic, 5-6 first audio file and URL, 7-8
	        // second audio, 9-10 image file and URL, 11 level.
	        wordList = new ArrayList<>();
            for (int i = 0; i < results1.length(); i++) {
                // 解析每一条单词数据
            	JSONArray videoRecord = results1.optJSONArray(i);
            	// Missing positions fall back to 0 for numbers and an empty string for text. An
            	// empty audio or image name later disables that icon or clears the image.
            	int id = videoRecord.optInt(0,0);
                int unitid = videoRecord.optInt(1,0);
                String english = videoRecord.optString(2,"");
                String chinese = videoRecord.optString(3,"");
                String phonetic = videoRecord.optString(4,"");
                String audiofile0 = videoRecord.optString(5,"");
                String audiourl0 = videoRecord.optString(6,"");
                String audiofile1 = videoRecord.optString(7,"");
                String audiourl1 = videoRecord.optString(8,"");
                String imagefile = videoRecord.optString(9,"");
                String imageurl = videoRecord.optString(10,"");
                int level = videoRecord.optInt(11,0);   // 等级
            	PlaybackEntry dataRecord = new PlaybackEntry();
            	dataRecord.id = id;
            	dataRecord.unitId = unitid;
            	dataRecord.english = english;
            	dataRecord.chinese = chinese;
            	dataRecord.phonetic = phonetic;
            	dataRecord.audio0File = audiofile0;
            	dataRecord.audio0Url = audiourl0;
            	dataRecord.audio1File = audiofile1;
            	dataRecord.audio1Url = audiourl1;
            	dataRecord.imageFile = imagefile;
            	dataRecord.imageUrl = imageurl;
            	dataRecord.level = level;
				wordList.add(dataRecord);
            }

            // 得到所有单词数据后，立即显示第一个单词
            if (wordList.size()>0) {
            	showWord(0);
            }
		}
	}
}
