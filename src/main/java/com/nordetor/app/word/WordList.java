/*
 * Shows the word list for the current unit of the selected book, and fetches that list from the
 * server when the unit has none yet. onViewCreated builds the file folders, the media player, the
 * mode buttons and either the adapter or a loading popup plus a request. onRequestResult then
 * turns the server's positional JSON arrays into BookData and ExerData objects, stores them on
 * MainApp.adManager.currentUnit and queues downloads for audio and image files not yet on disk.
 * The name lists imageNames and audioNames are shared by these steps, so that each file name is
 * queued at most once per response. Tapping a list item can lead to navigateToMode, which picks
 * the next page from MainApp.settings.mode.
 */
package com.nordetor.app.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import adapter.ItemClickRouter;
import adapter.MediaCompletionHandler;
import adapter.MultiTypeListAdapter;
import app.ads.TaggedPreparedListener;
import app.core.RequestParams;
import app.ads2.BookData;
import com.nordetor.mjxqyy.userdata.ExerData;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class WordList extends BaseFragment {


    /**
     * Kept from onCreateView, before onViewCreated runs.
     */
    public LayoutInflater layoutInflater;
    public ImageView imageView;
    /**
     * Only assigned when the loading popup is built, and onRequestResult sets its progress and
     * maximum from the counters below.
     */
    public ProgressBar loadingBar;
    public MediaPlayer mediaPlayer;
    /**
     * Number of downloads queued since the last word-list response, and used as the progress bar
     * maximum.
     */
    public int downloadCount;
    /**
     * Reset to 0 when a response arrives, and compared with downloadCount to decide whether the
     * popup can close.
     */
    public int loadedCount;
    public ListView wordListView;
    public TextView titleView;
    public String imageDir;
    public String audioDir;
    public WordController wordController;
    public MultiTypeListAdapter wordAdapter;
    /**
     * Names already in audioDir, plus names queued for download during this view, so later entries
     * with the same name are skipped.
     */
    public ArrayList audioNames;
    public ArrayList imageNames;

    @Override
    public final android.view.View onCreateView(
            android.view.LayoutInflater inflater,
            android.view.ViewGroup container,
            android.os.Bundle savedInstanceState) {
        // 初始化布局

        this.layoutInflater = inflater;
        // Sets the page key used by the base fragment before the layout is returned.
        this.pageKey = "WordList";
        return inflater.inflate(R.layout.fragment_wordlist, container, false);
    }



    @Override
    public final void onDestroyView() {
        // The popup and the player are both released when the view goes, so a finished fragment
        // leaves no window on screen and no player holding resources.
        super.onDestroyView();
        // 清理PopupWindow
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // stop() is only called while playing, then release() frees the player. It is set to null
        // so later code cannot reuse a released instance.
        if(mediaPlayer!=null){
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化视图和适配器
        if(MainApp.adManager.currentUnit==null){
            activity.navController.navigate(R.id.id_wordunit);
            return;
        }
        activity.setTitles("单词学习", MainApp.adManager.currentUnit.unitname);
        // Mode starts at 0 on each visit, which navigateToMode treats as the default word page.
        MainApp.settings.mode = 0;
        // Image and audio files for the book live in separate folders under the app files
        // directory, keyed by bookId. Later code appends a file name straight onto these strings.
        this.imageDir= RequestParams.buildPath(
                new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId,
                "/img/"
        );


        this.audioDir= RequestParams.buildPath(
                new StringBuilder().append(MainApp.filesDirPath).append("/book"),
            MainApp.adManager.bookId,
                    "/audio/"
            );
        // File names already on disk, so files that are present are not downloaded again.
        this.imageNames = CommonUtils.listFileNames(this.imageDir);
        this.audioNames = CommonUtils.listFileNames(this.audioDir);
        wordController = new WordController( WordList.this);
        // One player per view, created here and released in onDestroyView.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(12, WordList.this));
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(16, WordList.this));
        wordListView = rootView.findViewById(R.id.lvWords);
        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setText(MainApp.adManager.currentUnit.unitname);

        // 返回按钮
        rootView.findViewById(R.id.ivBack).setOnClickListener(
                new BackClickListener(WordList.this)
        );
        // 目录按钮
        rootView.findViewById(R.id.ivMenu).setOnClickListener(
                new WordListClickListener(WordList.this)
        );

        // 模式按钮
        Button btnStudy = rootView.findViewById(R.id.btStudy);
        Button btnFollow = rootView.findViewById(R.id.btFollow);
        Button btnDictation = rootView.findViewById(R.id.btDictation);
        Button btnRead = rootView.findViewById(R.id.btRead);

        // 默认选中学习模式
        btnStudy.setBackgroundResource(R.drawable.ic_button_primary);

        // 设置按钮点击事件
        btnStudy.setOnClickListener(
                new StudyClickListener(WordList.this, btnStudy, btnFollow, btnDictation, btnRead)
        );

        btnFollow.setOnClickListener(
                new AudioClickListener(WordList.this, btnStudy, btnFollow, btnDictation, btnRead)
        );
        btnDictation.setOnClickListener(
                new DictationClickListener(WordList.this, btnStudy, btnFollow, btnDictation, btnRead)
        );

        btnRead.setOnClickListener(new ReadClickListener(WordList.this, btnStudy, btnFollow, btnDictation, btnRead));
        // An empty or missing word list means the unit has not been fetched. A centred loading
        // popup is shown that ignores touches and focus, and the list is requested. The request
        // type 110 passed here is the one onRequestResult handles.
        if (MainApp.adManager.currentUnit.m_wordlist == null || MainApp.adManager.currentUnit.m_wordlist.size() == 0) {
            // 单词列表为空时显示加载框并从服务器获取
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);


            android.view.View popupView = android.view.View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingBar = popupView.findViewById(R.id.pbLoading);
            loadingBar.setProgress(0);
            popupWindow.setContentView(popupView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            new HttpPostTask(activity).fetchWordList(String.valueOf(110), String.valueOf(MainApp.adManager.currentUnit._id), "1");
        }
        else{
            wordAdapter = new MultiTypeListAdapter(WordList.this,
                    MainApp.adManager.currentUnit.m_wordlist,
                    3);
            wordListView.setAdapter(wordAdapter);
            wordListView.setOnItemClickListener(
                    new ItemClickRouter(
                            19,
                            WordList.this
                    )
            );
        }
    }





    // 记录待下载数量并异步下载文件
    public final void downloadFile(String sourcPath, String targetPath) {
        this.downloadCount++;
        new DownloadTask(0, new HomeImageCallback(9, WordList.this)).executeOnExecutor(HttpPostTask.cachedExecutor,sourcPath, targetPath );
    }


    @Override
    public final void onRequestResult(int requestType, String result,  JSONArray words,String audioUrl){
        // Only the word-list response is handled; other request types are ignored.
        if (requestType == 110) {
            // 处理获取单词列表回应
            downloadCount = 0;
            loadedCount = 0;
            loadingBar.setProgress(loadedCount);
            // The old list is emptied and replaced with a fresh one, so a repeated response
            // replaces the words and does not add them a second time.
            if (MainApp.adManager.currentUnit.m_wordlist != null) {
                MainApp.adManager.currentUnit.m_wordlist.clear();
                MainApp.adManager.currentUnit.m_wordlist.trimToSize();
                MainApp.adManager.currentUnit.m_wordlist = null;
            }
            MainApp.adManager.currentUnit.m_wordlist = new ArrayList<>();
            // Each word counts 2 questions and each of its exercise items one more, so 3 words
            // where one has 2 items gives 3*2+2 = 8.
            int totalQuestion = 0;
            if (words != null) {
                // Each word is a JSON array read by position. The opt calls give 0 or an empty
                // string for missing fields, so a short array still yields a word. Positions 12,
                // 13 and 32 are not read.
                for (int i = 0; i < words.length(); i++) {
                    totalQuestion += 2;
                    JSONArray word = words.optJSONArray(i);
                    BookData newValue = new BookData();
                    int wordId = word.optInt(0, 0);
                    String name = word.optString(1, "");
                    String description = word.optString(2, "");
                    String sentence = word.optString(3, "");
                    String readAudio=word.optString(4,"");
                    String readAudioUrl=word.optString(5,"");
                    String sentenceAudio= word.optString(6,"");
                    String sentenceAudioUrl=word.optString(7,"");
                    String imageA=word.optString(8,"");
                    String imageB=word.optString(9,"");
                    String imageC=word.optString(10,"");
                    String imageD=word.optString(11,"");
                    String coreWords= word.optString(14,"");
                    String synonyms= word.optString(15,"");
                    String antonyms= word.optString(16,"");
                    String homonyms= word.optString(17,"");
                    String cover = word.optString(18, "");
                    String audioKeys = word.optString(19, "");
                    String audioUrls = word.optString(20, "");
                    String imageUrl= word.optString(21,"");
                    String imageKeys = word.optString(22, "");
                    String pictureKeys = word.optString(23, "");
                    String pictureUrls = word.optString(24, "");
                    String studyLevel= word.optString(25,"");
                    String studyMode= word.optString(26,"");
                    String studyMax=word.optString(27,"");
                    String studyTime=word.optString(28,"");
                    int studyCount=word.optInt(29,0);
                    int studyTotal=word.optInt(30,0);
                    int studyLast=word.optInt(31,0);
                    int type = word.optInt(33, 0);
                    int sort = word.optInt(34, 0);
                    int count = word.optInt(35, 0);
                    int total = word.optInt(36, 0);
                    int first = word.optInt(37, 0);
                    int second = word.optInt(38, 0);
                    int third = word.optInt(39, 0);
                    int fourth = word.optInt(40, 0);
                    int hot= word.optInt(41,0);
                    JSONArray items= word.optJSONArray(42);
                    String pictures= word.optString(43,"");
                    ArrayList<ExerData> exerciseItems = new ArrayList<>();
                    // A missing items array simply gives a word with no exercises.
                    for (int j = 0; items != null && j < items.length(); j++) {
                        totalQuestion++;
                        JSONArray item = items.optJSONArray(j);
                        int itemType = item.optInt(1, 0);
                        String text = item.optString(2, "");
                        String translation = item.optString(3, "");
                        String keys = item.optString(4, "");
                        String values = item.optString(5, "");
                        String answer = item.optString(6, "");
                        String audioFile = item.optString(7, "");
                        String audioExplainUrl = item.optString(8, "");
                        String hint= item.optString(9, "");
                        String note= item.optString(10, "");
                        // For type 2 items, fields 4 and 5 hold parallel lists of file names and
                        // URLs split on CRLF. An entry is fetched into imageDir when its URL is
                        // longer than 2 characters, the name is not yet known and the name
                        // resolves inside that folder. The item's field 7 file is fetched from
                        // field 8 into audioDir under the same checks.
                        if(itemType==2){
                            String[] keyArray;
                            String[] valueArray;
                            if(keys!=null&&keys.trim().length()>0&&values!=null&&values.trim().length()>0){
                                keyArray = keys.split("\r\n");
                                valueArray=values.split("\r\n");
                                for(int k=0;k<valueArray.length;k++){
                                    if(valueArray[k].length()>2&&!(this.imageNames.contains(keyArray[k]))&&isWithinDir(this.imageDir, keyArray[k])) {
                                        this.downloadFile(valueArray[k], this.imageDir + keyArray[k]);
                                        this.imageNames.add(keyArray[k]);
                                    }
                                }
                            }
                            if(audioExplainUrl.length()>2&&!(this.audioNames.contains(audioFile))&&isWithinDir(this.audioDir, audioFile)) {
                                this.downloadFile(audioExplainUrl, this.audioDir + audioFile);
                                this.audioNames.add(audioFile);
                            }
                        }
                        else if(itemType==1){
                            // For type 1 items, the file named in field 7 is fetched from the URL
                            // in field 8 into the image folder, with the same length, duplicate
                            // and folder checks.
                            if(audioExplainUrl.length()>2&&!(this.imageNames.contains(audioFile))&&isWithinDir(this.imageDir, audioFile)) {
                                this.downloadFile(audioExplainUrl, this.imageDir + audioFile);
                                this.imageNames.add(audioFile);
                            }

                        }
                        // Each raw item becomes an ExerData. Field 2 goes to instruction, field 3
                        // to question, field 9 to note and field 10 to prompt.
                        ExerData exerciseItem=new ExerData();
                        exerciseItem.qtype = itemType;
                        exerciseItem.question = translation;
                        exerciseItem.items = keys;
                        exerciseItem.answer= answer;
                        exerciseItem.media = audioFile;
                        exerciseItem.instruction = text;
                        exerciseItem.note = hint;
                        exerciseItem.prompt = note;
                        exerciseItems.add(exerciseItem);

                    }
                    newValue.exercise=exerciseItems;
                    // Line breaks and caret marks both become <br>, then doubled breaks collapse:
                    // "a\r\n^b" becomes "a<br><br>b" and then "a<br>b". The last replace makes one
                    // pass, so a run of three breaks leaves two.
                    String des = description.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");
                    newValue.id = wordId;
                    newValue.word = name;
                    newValue.meaning = des;
                    newValue.phonetic = sentence;
                    newValue.examples = cover;
                    newValue.exampleAudios = audioKeys;
                    newValue.spelling = imageUrl;
                    newValue.altExamples = imageKeys;
                    newValue.altExampleAudios = pictureKeys;
                    newValue.readscore = type;
                    newValue.readscore5 = sort;
                    newValue.writescore = count;
                    newValue.writescore5 = total;
                    // The exercise scores follow the item count. With no items all four are -1,
                    // with one item only the first pair comes from fields 37 and 38, and with two
                    // or more both pairs come from fields 37 to 40.
                    if(exerciseItems.size()==0){
                        newValue.ex1score5 = -1;
                        newValue.ex1score =-1;
                        newValue.ex2score5 = -1;
                        newValue.ex2score = -1;
                    }
                    else if(exerciseItems.size()==1){
                        newValue.ex1score5 = first;
                        newValue.ex1score =second;
                        newValue.ex2score5 = -1;
                        newValue.ex2score =-1;
                    }
                    else {
                        newValue.ex1score5 = first;
                        newValue.ex1score =second;
                        newValue.ex2score5 = third;
                        newValue.ex2score =fourth;
                    }
                    newValue.audioFile = readAudio;
                    newValue.audioFileAlt = sentenceAudio;
                    newValue.videoName = imageA;
                    newValue.videoUrl = imageB;
                    newValue.imageName = imageC;
                    newValue.imageUrl = imageD;
                    // The word audio and sentence audio are each fetched once, only when the URL
                    // is longer than 2 characters, the name is new and the name stays inside
                    // audioDir.
                    if(readAudioUrl.length()>2&&!(this.audioNames.contains(readAudio))&&isWithinDir(this.audioDir, readAudio)) {
                        this.downloadFile(readAudioUrl, this.audioDir + readAudio);
                        this.audioNames.add(readAudio);
                    }
                    if(sentenceAudioUrl.length()>2&&!(audioNames.contains(sentenceAudio))&&isWithinDir(this.audioDir, sentenceAudio)) {
                        this.downloadFile(sentenceAudioUrl, this.audioDir + sentenceAudio);
                        this.audioNames.add(sentenceAudio);
                    }
                    String[] keyArray;
                    String[] valueArray;
                    // Fields 19 and 20 are parallel lists of audio names and URLs separated by
                    // "##". The k-th URL is saved under the k-th name.
                    if(audioKeys!=null&&audioKeys.trim().length()>0&&audioUrls!=null&&audioUrls.trim().length()>0){
                        keyArray = audioKeys.split("##");
                        valueArray=audioUrls.split("##");
                        for(int k=0;k<valueArray.length;k++){
                            if(valueArray[k].length()>2 && !(this.audioNames.contains(keyArray[k])) && isWithinDir(this.audioDir, keyArray[k])) {
                                this.downloadFile(valueArray[k], this.audioDir + keyArray[k]);
                                this.audioNames.add(keyArray[k]);
                            }
                        }
                    }
                    // Picture names and URLs from fields 23 and 24 use the same "##" pairing and
                    // checks. These files are saved into audioDir and tracked in audioNames.
                    if(pictureKeys!=null&&pictureKeys.trim().length()>0&&pictureUrls!=null&&pictureUrls.trim().length()>0){
                        keyArray = pictureKeys.split("##");
                        valueArray=pictureUrls.split("##");
                        for(int k=0;k<valueArray.length;k++){
                            if(valueArray[k].length()>2 && !(this.audioNames.contains(keyArray[k])) && isWithinDir(this.audioDir, keyArray[k])) {
                                this.downloadFile(valueArray[k], this.audioDir + keyArray[k]);
                                this.audioNames.add(keyArray[k]);
                            }
                        }
                    }
                    MainApp.adManager.currentUnit.m_wordlist.add(newValue);
                }

            }
            // Set after the loop, so the maximum is the full number of downloads queued for this
            // response.
            loadingBar.setMax(downloadCount);
            // An empty result leaves the list without an adapter and shows a "data being prepared"
            // title instead.
            if (MainApp.adManager.currentUnit.m_wordlist.size() > 0) {
                wordAdapter = new MultiTypeListAdapter(WordList.this,
                        MainApp.adManager.currentUnit.m_wordlist,
                        3);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(
                        new ItemClickRouter(
                                19,
                                WordList.this
                        )
                );
            } else {
                titleView.setText("数据整理中...");
            }
            // Stored on the unit so that other pages can read the total computed above.
            MainApp.adManager.currentUnit.m_questionCount = totalQuestion;
            // With loadedCount reset to 0 above, this holds here at least when no file was queued,
            // and the popup then closes at once. Otherwise it stays open.
            if (loadedCount >= downloadCount) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }
    }

    /**
     * Both paths are made canonical, so "..", "." and links are resolved before comparing. With
     * dir "/f/book5/img/", the name "a.png" passes, while "../x.png" resolves to "/f/book5/x.png"
     * and fails. An empty name resolves to the folder itself, which lacks the trailing separator,
     * so it also fails. An IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Static helper that takes the fragment. It first calls beforeBackNavigation on the host, then
     * records which word to start from before leaving the list.
     */
    public static void navigateToMode(WordList activity, int index) {
        activity.activity.beforeBackNavigation();
        MainApp.adManager.currentUnit.StudyingIndex = index;
        // 按当前模式导航到对应页面
        switch (MainApp.settings.mode) {
            case 1:
                activity.activity.navController.navigate(R.id.id_wordread);
                break;
            case 2:
                activity.activity.navController.navigate(R.id.id_wordwrite);
                break;
            default:
                activity.activity.navController.navigate(R.id.id_wordmain);
                break;
        }
    }
}
