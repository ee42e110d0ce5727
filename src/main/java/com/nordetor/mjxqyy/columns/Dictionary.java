/*
 * Looks up a word typed by the user and shows its entry as a headword line with optional
 * pronunciation audio, an image or video, and text sections grouped into cards. A query first goes
 * to the app server as request 78. If the server sends no entry, the Translator dictionary lookup
 * is called with the credentials the server returned, and if that yields nothing, the server's
 * online lookup runs as request 104. Every path fills the shared QueryResult held in
 * MainApp.bookInfo.m_QueryWord and then calls showResult, which rebuilds all views from it.
 * requestKey and queryText tie asynchronous replies to the latest query, and
 * pendingCount/completedCount decide when the example lookups trigger a final redraw.
 */
package com.nordetor.mjxqyy.columns;

import app.base.common.media.SpeechCallback;
import app.base.common.tools.HttpRequest;
import app.base.common.tools.ImageDownloadTask;
import app.base.common.tools.AudioDownloadTask;
import app.base.common.tools.RequestSender;
import app.base.common.tools.BaseFragment;
import app.base.common.tools.SpeechTask;
import app.base.common.tools.VideoTouchListener;
import app.base.common.media.util.BitmapHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.CustomVideoView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 词典查询页面
public class Dictionary extends BaseFragment {
    public static final int NONE = 0x0;

    /**
     * One titled block of the entry. showResult turns each kept line into its own TextView, except
     * lines beginning with "##", which attach a play icon to the TextView built just before them.
     */
    public static class Section { // 一级项目，前端栏目（释义、例句、音节、变化、近义词等）
        public String title; // 标题
        /**
         * Adjacent sections with the same value are drawn inside one card by showResult; a change
         * of value starts a new card.
         */
        public int group; // header group
        /**
         * When true, lines go through Html.fromHtml, so "<br>" and "&nbsp;" take effect.
         */
        public boolean html; // string contains html tag
        /**
         * Only trimmed, non-blank strings get in here through addLine, so showResult never meets
         * an empty line it must skip.
         */
        public ArrayList<String> lines;  // 内容，不含标题

        public Section(String t, boolean h) {
            title = t;
            html = h;
            lines = new ArrayList<>();
        }

        /**
         * Trims before storing and drops blank input, so " a " is stored as "a" and "  " is
         * ignored; a null argument throws NullPointerException from trim(), so callers pass
         * optString results, which are never null.
         */
        public void addLine(String s) {
            if (s.trim().length() > 0) {
                lines.add(s.trim());
            }
        }
    }

    /**
     * One lookup result, stored in MainApp.bookInfo.m_QueryWord rather than in the fragment, so
     * onViewCreated can show it again after the view is recreated. Every string starts as ""
     * rather than null, so showResult can call length() on each one without checks.
     */
    public static class QueryResult { // 查询结果
        /**
         * Positive only for entries that come from the app server; showResult shows the add-word
         * button only then, and the add handler sends this id.
         */
        public int wordId = 0;
        public String queryWord = "";
        public String displayWord = ""; // 标题显示的文本
        /**
         * A name relative to audioDir; showResult first looks for that file and only uses audioUrl
         * to download it or, when this name is empty, to stream it directly.
         */
        public String audioFileName = "";
        public String audioUrl = "";
        public String imageFileName = "";
        public String imageUrl = "";
        public String videoFileName = "";
        public String videoUrl = "";
        public ArrayList<Section> sections = new ArrayList<>();

        /**
         * Resets every field in place so a reused object carries nothing over from the previous
         * word; trimToSize also releases the old section list's capacity.
         */
        public void clear() {
            wordId = 0; queryWord = ""; displayWord = "";
            audioFileName=""; audioUrl=""; imageFileName=""; imageUrl="";
            videoFileName=""; videoUrl="";
            sections.clear(); sections.trimToSize();
        }
    }

    // 双语翻译和例句的认证信息
    public String translatorKey, translatorRegion;
    // 语音合成的认证信息
    public String speechKey, speechRegion;

    /**
     * View references found in onViewCreated; they stay null if the audio directory cannot be
     * created, because that method returns before looking them up.
     */
    public Button clearButton, addWordButton;
    public View splitView;
    public LinearLayout definitionContainer;
    public TextView wordText, playVideoText;
    public ImageView wordImage;
    public FrameLayout videoFrame;
    public EditText inputEdit;
    public CustomVideoView videoView;
    public ProgressBar progressBar;
    public ScrollView resultScroll;

    /**
     * Per-book folder ending in "/", so file names are appended directly; downloaded audio,
     * downloaded images and synthesized speech all land here.
     */
    public String audioDir;
    /**
     * Set on every query; it picks the language direction for the lookup and example requests and
     * decides which side of an example gets speech.
     */
    public boolean chineseQuery;
    /**
     * Raised by each new query and cleared by showAudioIcon after one automatic play;
     * onViewCreated clears it, so a restored result is not played on its own.
     */
    public boolean autoPlayPending;
    /**
     * queryText is the trimmed input of the latest query (showResult later resets it to the shown
     * word); requestKey is the key RequestSender returned for that query and is used to discard
     * older replies.
     */
    public String queryText, requestKey;
    /**
     * pendingCount is raised once per example request started; completedCount rises as replies
     * arrive, and ExampleListener redraws only when it reaches pendingCount.
     */
    public int pendingCount, completedCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the title field inherited from BaseFragment before inflating the layout.
        title = "Dictionary";
        return inflater.inflate(R.layout.fragment_dictionary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The book name from MainApp.bookInfo becomes the title bar text, with the page name as
        // its second argument.
        activity.setTitleBar(MainApp.bookInfo.m_BookName, "词典查询");

        // Clearing both here means a fresh view neither seeks the video on resume nor auto-plays
        // the audio of a result restored below.
        resumePosition = 0;
        autoPlayPending = false;

        // 准备当前书籍的音频目录
        audioDir = MainApp.dataPath + "/book" + MainApp.bookInfo.m_BookID + "/audio/";
        // Without this folder no audio, image or speech file could be stored, so the method stops
        // before binding any views or listeners.
        File audioIO=new File(audioDir);
        if (!audioIO.exists() && !audioIO.mkdirs()) {
            return;
        }

        clearButton = rootView.findViewById(R.id.btClear);
        splitView = rootView.findViewById(R.id.vvSplit);
        inputEdit = rootView.findViewById(R.id.edInput);
        Button queryButton = rootView.findViewById(R.id.btQuery);
        wordText = rootView.findViewById(R.id.tvWord);
        wordImage = rootView.findViewById(R.id.ivWord);
        playVideoText = rootView.findViewById(R.id.tvPlayvideo);
        videoView = rootView.findViewById(R.id.vvWord);
        resultScroll = rootView.findViewById(R.id.svQuery);
        definitionContainer = rootView.findViewById(R.id.llDef);
        videoFrame = rootView.findViewById(R.id.flVideo);
        addWordButton = rootView.findViewById(R.id.btAddword);
        progressBar = rootView.findViewById(R.id.pbLoading);

        // Hides every result-related view until a query or a restored result fills them.
        resultScroll.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        videoView.initView();
        // The XML size of the video is recorded in initWidth/initHeight before the touch listener
        // is attached, and the image gets the same params so both occupy the same spot in the
        // frame.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                videoView.getLayoutParams();
        videoView.initWidth = params.width;
        videoView.initHeight = params.height;
        videoView.setOnTouchListener(new VideoTouchListener(videoView));
        videoView.setLayoutParams(params);
        wordImage.setLayoutParams(params);
        videoView.setVisibility(View.GONE);
        wordImage.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        splitView.setVisibility(View.GONE);
        playVideoText.setVisibility(View.GONE);
        // One player serves every audio icon on the page; AudioClickListener reuses it and
        // onDestroyView releases it.
        mediaPlayer = new MediaPlayer();
        audioListener = new AudioClickListener();

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input; an empty or all-space query does nothing at all.
                queryText=inputEdit.getText().toString().trim();
                if (queryText.length()>0){ // 输入非空才查询
                    // Stops the audio and video of the previous word so neither keeps playing over
                    // the new result; autoPlayPending then lets the new headword play once.
                    if (mediaPlayer != null){
                        mediaPlayer.pause();
                    }
                    videoView.setVisibility(View.GONE);
                    wordImage.setVisibility(View.GONE);
                    videoView.pause();
                    autoPlayPending = true;

                    // True when the input holds at least one character in U+4E00–U+9FA5 anywhere:
                    // "apple" gives false, "苹果" gives true, and a mixed "apple苹" also gives true.
                    chineseQuery = Pattern.compile("[\\u4e00-\\u9fa5]").matcher(queryText).find();
                    if (chineseQuery) { // 调用服务器端API，中文查询
                        // Sends request 78 with "1" for a Chinese query and "0" otherwise; the
                        // returned key is kept so onRequestResult case 78 can ignore replies to
                        // earlier queries.
                        requestKey = new RequestSender(activity).queryDictionary(String.valueOf(78),
                                queryText, "1");
                    }
                    else { // 调用服务器端API，英文查询
                        requestKey = new RequestSender(activity).queryDictionary(String.valueOf(78),
                                queryText, "0");
                    }

                    // 隐藏键盘
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Hides the soft keyboard on API 23 and above, only when some view
                        // currently has focus.
                        InputMethodManager manager= (InputMethodManager)
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (manager != null && activity.getCurrentFocus() != null) {
                            manager.hideSoftInputFromWindow(
                                    activity.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    clearButton.setVisibility(View.VISIBLE);
                    splitView.setVisibility(View.VISIBLE);
                    MainApp.usage.record(activity, 5);
                }
            }
        });

        // Empties only the input box and hides the clear button and divider; the shown result and
        // the stored QueryResult stay as they are.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
                clearButton.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
            }
        });

        // Swaps the still image for the video view and starts playback, binding the loading bar
        // first; the prompt hides until CompletionListener shows it again.
        playVideoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.bindProgressBar(progressBar, 0);
                playVideoText.setVisibility(View.GONE);
                wordImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        });

        // Completion restores the image and the prompt, preparation hides the image once frames
        // render, and errors delete the cached file.
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setMyPreparedListener(new PreparedListener());
        videoView.setOnErrorListener(new ErrorListener());

        // Sends request 72 with the stored word id and the current book id; the reply is handled
        // in case 72 of onRequestResult.
        addWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Translator and online results keep wordId at 0 because clear() resets it, so
                // only server entries can be added.
                if (MainApp.bookInfo.m_QueryWord == null || MainApp.bookInfo.m_QueryWord.wordId <= 0) {
                    return;
                }
                new RequestSender(activity).updateWordbook(String.valueOf(72),
                        "1", String.valueOf(MainApp.bookInfo.m_QueryWord.wordId),
                        "0", String.valueOf(MainApp.bookInfo.m_BookID));
            }
        });

        // Shows the last result again when the view is recreated, since m_QueryWord lives on
        // MainApp.bookInfo and outlives the view.
        if (MainApp.bookInfo.m_QueryWord != null) {
            showResult(MainApp.bookInfo.m_QueryWord);
        }
    }

    /**
     * Handles every RequestSender reply by its requestIndex: 78 is the server lookup, 72 the
     * word-book update and 104 the online lookup; other indexes are ignored. The layout of content
     * differs for each case.
     */
    @Override
    public void onRequestResult(int requestIndex, String reqKey, JSONArray content,
                  String message, byte[] resAudio) {
        JSONArray resArray;
        JSONArray resObject;
        switch (requestIndex) {
            case 78: // 词典查询
                // Only the reply to the latest query is used. requestKey is replaced on every
                // query.
                if (!reqKey.equals(requestKey)) {
                    return; // 不处理已经过期的请求结果
                }

                // The shared result is reset only after the key check, so a stale reply never
                // wipes the entry that is currently shown.
                if (MainApp.bookInfo.m_QueryWord == null) {
                    MainApp.bookInfo.m_QueryWord = new QueryResult();
                }
                else {
                    MainApp.bookInfo.m_QueryWord.clear();
                }
                MainApp.bookInfo.m_QueryWord.queryWord = queryText;

                // The first four items are the speech and translator credentials; they are kept in
                // fields because TranslateListener, ExampleListener and synthesizeSpeech need them
                // later.
                speechKey = content.optString(0, "");
                speechRegion = content.optString(1, "");
                translatorKey = content.optString(2, "");
                translatorRegion = content.optString(3, "");
                // Item 4 is the server's entry array; when it is missing or not an array, the code
                // falls back to the Translator lookup.
                resArray = content.optJSONArray(4);
                if (resArray == null) { // 服务器没有查询结果，调用互联网API
                    String range, bodyText;
                    if (chineseQuery) {
                        // Chinese input is looked up from zh-Hans to en, and anything else from en
                        // to zh-Hans.
                        range = "&from=zh-Hans&to=en";
                    } else {
                        range = "&from=en&to=zh-Hans";
                    }
                    String requestUrl = "https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0" + range;
                    HashMap<String, String> header = new HashMap<>();
                    // Authenticates with the key and region the server just sent; if they are
                    // empty, the service answers without a usable body and TranslateListener falls
                    // through to request 104.
                    header.put("Content-Encoding", "gzip");
                    header.put("Content-Type", "application/json");
                    header.put("Ocp-Apim-Subscription-Key", translatorKey);
                    header.put("Ocp-Apim-Subscription-Region", translatorRegion);
                    // The request body is a one-element array, e.g. [{"Text":"apple"}] for the
                    // query apple.
                    JSONArray body = new JSONArray();
                    JSONObject dText = new JSONObject();
                    try {
                        dText.put("Text", queryText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    body.put(dText);
                    bodyText = body.toString();
                    // The reply goes to TranslateListener on the shared executor; the method
                    // returns here so showResult is not called with the still-empty result.
                    new HttpRequest(requestUrl, 4, header, bodyText,
                            new TranslateListener()).executeOnExecutor(
                                    RequestSender.executor, new String[]{});
                    return;
                } else { // 服务器已有查询结果
                    String appears, timgName, timgUrl, vimgName, vimgUrl,
                            repUS, repGB, pronun, zkbody, zkxdbody, hybody, dxybody,
                            dyybody, pinyin, shixi, baoliu, fuxi, cixing, qianzhui;
                    // Items 0 and 1 are two pronunciation strings used in the headword; items 2 to
                    // 7 are the audio, image and video names and their URLs.
                    String dId = resArray.optString(0, "");
                    String dBaidu = resArray.optString(1, "");
                    MainApp.bookInfo.m_QueryWord.audioFileName = resArray.optString(2, "");
                    MainApp.bookInfo.m_QueryWord.audioUrl = resArray.optString(3, "");
                    MainApp.bookInfo.m_QueryWord.imageFileName = resArray.optString(4, "");
                    MainApp.bookInfo.m_QueryWord.imageUrl = resArray.optString(5, "");
                    MainApp.bookInfo.m_QueryWord.videoFileName = resArray.optString(6, "");
                    MainApp.bookInfo.m_QueryWord.videoUrl = resArray.optString(7, "");
                    // Both strings give "read 美: X  英:Y"; only one gives "read X"; neither gives
                    // just the query text.
                    if (dId.length() > 0 && dBaidu.length() > 0) {
                        appears = queryText + " 美: " + dId + "  英:" + dBaidu + "";
                    } else {
                        if (dId.length() > 0) {
                            appears = queryText + " " + dId;
                        } else {
                            if (dBaidu.length() > 0) {
                                appears = queryText + " " + dBaidu;
                            } else {
                                appears = queryText;
                            }
                        }
                    }
                    MainApp.bookInfo.m_QueryWord.displayWord = appears;

                    zkbody = resArray.optString(9, "");
                    zkxdbody = resArray.optString(10, "");
                    hybody = resArray.optString(22, "");
                    dxybody = resArray.optString(23, "");
                    dyybody = resArray.optString(24, "");
                    pinyin = resArray.optString(25, "");
                    shixi = resArray.optString(26, "");
                    baoliu = resArray.optString(16, "");
                    fuxi = resArray.optString(21, "");
                    cixing = resArray.optString(17, "");
                    repUS = resArray.optString(13, "");
                    repGB = resArray.optString(14, "");
                    pronun = resArray.optString(15, "");
                    timgName = resArray.optString(11, "");
                    timgUrl = resArray.optString(12, "");
                    vimgName = resArray.optString(18, "");
                    vimgUrl = resArray.optString(19, "");
                    qianzhui = resArray.optString(20, "");
                    // Item 27 is the server's word id; the default 0 keeps the add-word button
                    // hidden.
                    MainApp.bookInfo.m_QueryWord.wordId = resArray.optInt(27, 0);

                    // 先添加基本解释
                    if (zkbody.trim().length() > 0) {
                        Section item = new Section("【释义】", false);
                        item.group = 0;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        String[] subString = zkbody.split("\\^"); // ^ 是正则特殊字符，需要转义
                        for (String s : subString) {
                            item.addLine(s);
                        }
                    }

                    // 再添加例句，含音频
                    if (zkxdbody.trim().length() > 5) {
                        Section item = new Section("【例句】", true);
                        item.group = 0;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        // Example lines are split on CRLF, while the audio names and URLs are
                        // "##"-separated lists matched to the example by position ix.
                        String[] zkxdenStr1 = zkxdbody.split("\r\n");
                        String[] timgNames = timgName.split("##");
                        String[] timgURLs = timgUrl.split("##");

                        // Each example adds up to three lines: its text, an audio marker
                        // "##name##url", and the part of the raw line after its first "##". E.g.
                        // raw "Hello##你好" with name a.mp3 gives "Hello", "##a.mp3##<url>" and
                        // "你好", so the icon sits on "Hello" and "你好" gets its own view. Past the
                        // end of either list the entry is "", and an empty name leaves that
                        // example without an icon.
                        for (int ix = 0; ix < zkxdenStr1.length; ix++) {
                            String rawLine = zkxdenStr1[ix];
                            String timgGrp = "", timgPre = "", vimgGrp = "", vimgPre = "";

                            if (ix < timgNames.length) {
                                timgGrp = timgNames[ix];
                            }
                            if (ix < timgURLs.length) {
                                timgPre = timgURLs[ix];
                            }

                            int iMark = rawLine.indexOf("##");
                            if (iMark >= 0) {
                                vimgGrp = rawLine.substring(0, iMark);
                                vimgPre = rawLine.substring(iMark + 2);
                                rawLine = vimgGrp;
                            }
                            item.addLine(rawLine);
                            item.addLine("##" + timgGrp + "##" + timgPre);
                            item.addLine(vimgPre);
                        }
                    }

                    // Group numbers decide which sections share a card: the three word lists below
                    // share group 3, and the root, prefix and suffix sections share group 5.
                    if (repUS.length() > 0) {
                        Section item = new Section("【音节】", false);
                        item.group = 1;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(repUS);
                    }
                    if (repGB.length() > 0) {
                        Section item = new Section("【变化】", false);
                        item.group = 2;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(repGB);
                    }
                    if (pronun.length() > 0) {
                        Section item = new Section("【近义词】", false);
                        item.group = 3;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        // "a##b" is shown as "a. b"; the replacement also stops a list that starts
                        // with "##" from being read as an audio marker by showResult.
                        item.addLine(pronun.replace("##", ". "));
                    }
                    if (baoliu.length() > 0) {
                        Section item = new Section("【反义词】", false);
                        item.group = 3;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(baoliu.replace("##", ". "));
                    }
                    if (cixing.length() > 0) {
                        Section item = new Section("【同音词】", false);
                        item.group = 3;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(cixing.replace("##", ". "));
                    }
                    if (vimgName.length() > 0) {
                        Section item = new Section("【词义推导】", false);
                        item.group = 4;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(vimgName);
                    }
                    if (vimgUrl.length() > 0) {
                        Section item = new Section("【词根】", false);
                        item.group = 5;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(vimgUrl);
                    }
                    if (qianzhui.length() > 0) {
                        Section item = new Section("【前缀】", false);
                        item.group = 5;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(qianzhui);
                    }
                    if (fuxi.length() > 0) {
                        Section item = new Section("【后缀】", false);
                        item.group = 5;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(fuxi);
                    }
                    if (hybody.length() > 0) {
                        Section item = new Section("【搭配】", false);
                        item.group = 6;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(hybody);
                    }
                    if (dxybody.length() > 0) {
                        Section item = new Section("【助记】", false);
                        item.group = 7;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(dxybody);
                    }
                    if (dyybody.length() > 0) {
                        Section item = new Section("【辨析】", false);
                        item.group = 8;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(dyybody);
                    }
                    if (pinyin.length() > 0) {
                        Section item = new Section("【拼读】", false);
                        item.group = 9;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(pinyin);
                    }
                    if (shixi.length() > 0) {
                        Section item = new Section("【趣记】", false);
                        item.group = 10;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(shixi);
                    }
                }
                // 显示查询结果
                showResult(MainApp.bookInfo.m_QueryWord);
                break;

            // Uses queryText, which showResult last set from the shown result, so the message
            // names the word on screen; only the exact reply "OK" counts as success and flags the
            // word book for refresh.
            case 72: // 加入单词本
                if (MainApp.bookInfo.m_QueryWord == null) {
                    break; // 结果已经不存在了
                }
                String word = queryText;
                if (message.equals("OK")) {
                    // 刷新单词本
                    MainApp.bookInfo.m_wordbookrefresh = true;
                    message = "添加" + "单词“" + word + "”成功。";
                } else {
                    message = "未能正确" + "添加" + "单词“" + word + "”，请稍后再试。";
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            // Item 0 is an outcome code, item 1 an array whose entries 1 to 3 hold two audio URLs
            // and a translation; the translation, when present, always becomes the first section.
            case 104: // 服务器端在线查询
                if (MainApp.bookInfo.m_QueryWord == null) {
                    break; // 结果已经不存在了
                }
                int errCode = content.optInt(0, 0);
                resArray = content.optJSONArray(1);
                String ysapppears = resArray.optString(1, "");
                String ysyy = resArray.optString(2, "");
                String yspronun = resArray.optString(3, "");
                StringBuilder builder;
                JSONArray jsonArray;
                Section item;
                // With no file name, showResult streams audioUrl directly when it is longer than
                // three characters instead of looking for a local file.
                MainApp.bookInfo.m_QueryWord.audioFileName = "";
                if (ysyy.length() > 0) {
                    item = new Section("【译文】", false);
                    item.group = 0;
                    MainApp.bookInfo.m_QueryWord.sections.add(item);
                    item.addLine(ysyy);
                }
                switch(errCode) {
                    case 0: // 单词找到
                        // Code 0 takes its audio URL from entry 3 and reads items 2 to 5 of
                        // content.
                        MainApp.bookInfo.m_QueryWord.audioUrl = yspronun;
                        resObject = content.optJSONArray(2);
                        resArray = content.optJSONArray(3);
                        JSONArray psymbol = content.optJSONArray(4);
                        JSONObject ciySourceObj = content.optJSONObject(5);
                        String resultString = "";
                        builder = new StringBuilder();
                        // Joins the entries with "；", skipping JSON nulls, which optString returns
                        // as the text "null". E.g. ["a", null, "b"] builds "a；b；", the last
                        // separator is removed, and the headword becomes "word [a；b]".
                        if (resObject != null && resObject.length() > 0) {
                            for (int zx = 0; zx < resObject.length(); zx++) {
                                resultString = resObject.optString(zx, "");
                                if (resultString == null || resultString.equals("null")
                                        || resultString.equals("NULL")) {
                                    continue; // 有无效项目
                                }
                                builder.append(resultString);
                                builder.append("；");
                            }
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                            MainApp.bookInfo.m_QueryWord.displayWord = queryText + " [" + builder + "]";
                        }
                        else {
                            MainApp.bookInfo.m_QueryWord.displayWord = queryText;
                        }

                        // Each entry is followed by "；<br>", so in this HTML section every
                        // reference meaning sits on its own line.
                        if (resArray != null && resArray.length() > 0) { // 再增加参考释义
                            builder = new StringBuilder();
                            for (int zx = 0; zx < resArray.length(); zx++) {
                                builder.append(resArray.optString(zx, ""));
                                builder.append("；<br>");
                            }
                            item = new Section("【参考释义】", true);
                            item.group = 0;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }

                        // One entry per line through "<br>", again shown as HTML.
                        if (psymbol != null && psymbol.length() > 0) { // 再增加解释
                            builder = new StringBuilder();
                            for (int zx = 0; zx < psymbol.length(); zx++) {
                                builder.append(psymbol.optString(zx, ""));
                                builder.append("<br>");
                            }
                            item = new Section("【解释】", true);
                            item.group = 0;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }

                        // Each non-empty key becomes an indented, labelled line; when none is
                        // present the builder stays empty, addLine drops it, and the card shows
                        // only its title.
                        if (ciySourceObj != null) {
                            builder = new StringBuilder();
                            if ((ysyy = ciySourceObj.optString("from", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;来源：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("grammer", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;用法：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("pinyin", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;拼音：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("explain", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;含义：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("example", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;例句：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("synonyms", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;同义：").append(ysyy).append("<br>");
                            }
                            if ((ysyy = ciySourceObj.optString("antonym", "")).length() > 0) {
                                builder.append("&nbsp;&nbsp;反义：").append(ysyy).append("<br>");
                            }
                            item = new Section("【成语】", true);
                            item.group = 0;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }
                        break;
                    // Code 1 takes its audio URL from entry 1 and reads items 2 to 4: meanings, an
                    // inflection object and a synonym array.
                    case 1:
                        MainApp.bookInfo.m_QueryWord.audioUrl = ysapppears;
                        resArray = content.optJSONArray(2);
                        JSONObject inflects = content.optJSONObject(3);
                        JSONArray synonymArray = content.optJSONArray(4);
                        // 提取国际音标
                        resultString = "";
                        if (resArray != null && resArray.length() > 0) {
                            builder = new StringBuilder();
                            for (int zx = 0; zx < resArray.length(); zx++) {
                                // Each meaning is an array of a pronunciation object, an array of
                                // abbreviations and an array of word lists matched to those
                                // abbreviations by position.
                                JSONArray singleMean = resArray.optJSONArray(zx);
                                if (singleMean != null) {
                                    JSONObject pronunces = singleMean.optJSONObject(0);
                                    JSONArray ins = singleMean.optJSONArray(1);
                                    JSONArray out = singleMean.optJSONArray(2);
                                    if (pronunces != null) {
                                        if (pronunces.optString("uk", "").length() > 0) {
                                            resultString += "(英音)[" + pronunces.optString("uk", "") + "]/";
                                        }
                                        if (pronunces.optString("us", "").length() > 0) {
                                            resultString += "(美音)[" + pronunces.optString("us", "") + "]/";
                                        }
                                        if (resultString.length() > 0) {
                                            resultString = resultString.substring(0, resultString.length() - 1);
                                        }
                                    }
                                    // Row x joins out[x] with "；" and is prefixed with ins[x] when
                                    // that index exists, e.g. ins ["n."] and out [["苹果","苹果树"]]
                                    // give "n.&nbsp;苹果；苹果树；<br>".
                                    int num = out.length();
                                    int numInS = ins.length();
                                    for (int x = 0; x < num; x++) {
                                        StringBuilder builder2 = new StringBuilder(); // 同一组缩写下的内容
                                        JSONArray out2 = out.optJSONArray(x);
                                        for (int xin = 0; xin < out2.length(); xin++) {
                                            builder2.append(out2.optString(xin, ""));
                                            builder2.append("；");
                                        }
                                        if (x < numInS) {
                                            builder2.insert(0, ins.optString(x, "") + "&nbsp;");
                                        } // 每个缩写占一行
                                        builder.append(builder2);
                                        builder.append("<br>");
                                    }
                                }
                                resultString += "；";
                            }
                            item = new Section("【词义】", true);
                            item.group = 0;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }
                        // With no meanings resultString stays "", so the headword is the query
                        // followed by one space.
                        MainApp.bookInfo.m_QueryWord.displayWord = queryText + " " + resultString;

                        // Each inflection key that is present adds one indented, labelled line;
                        // the section is added even when no key matches, and then shows only its
                        // title.
                        if (inflects != null) {
                            builder = new StringBuilder();
                            jsonArray = inflects.optJSONArray("pl");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;复数：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                // Values are joined with "/" and the last character cut, e.g.
                                // ["apples"] gives "apples"; Math.max keeps an empty array from
                                // asking for substring(0, -1).
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1))); // 去掉末尾的“/”
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("third");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;第三人称单数：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("ing");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;进行时：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("past");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;过去时：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("done");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;完成时：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("er");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;比较级：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            jsonArray = inflects.optJSONArray("est");
                            if (jsonArray != null) {
                                builder.append("&nbsp;&nbsp;最高级：");
                                StringBuilder builder2 = new StringBuilder();
                                for (int xit = 0; xit < jsonArray.length(); xit++) {
                                    builder2.append(jsonArray.optString(xit, ""));
                                    builder2.append("/");
                                }
                                builder.append(builder2.substring(0, Math.max(0, builder2.length() - 1)));
                                builder.append("<br>");
                            }
                            item = new Section("【词形变化】", true);
                            item.group = 1;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }

                        // Synonyms are joined with "/" and the trailing slash stays; the section
                        // is plain text, not HTML.
                        if (synonymArray != null && synonymArray.length() > 0) {
                            builder = new StringBuilder();
                            for (int zx = 0; zx < synonymArray.length(); zx++) {
                                builder.append(synonymArray.optString(zx, ""));
                                builder.append("/");
                            }
                            item = new Section("【近义词】", false);
                            item.group = 2;
                            MainApp.bookInfo.m_QueryWord.sections.add(item);
                            item.addLine(builder.toString());
                        }
                        break;

                    // Any other code leaves only the translation section, if any, and a not-found
                    // message in the headword.
                    default: // 其他情况：没有查到
                        MainApp.bookInfo.m_QueryWord.displayWord = queryText + "  抱歉，没有查到这个单词。";
                        break;
                }
                showResult(MainApp.bookInfo.m_QueryWord);
                break;
        }
    }

    /**
     * Rebuilds the whole page from one QueryResult: headword, add button, audio icon, image or
     * video, and the section cards. Every lookup path and the restore in onViewCreated end here.
     * It also resets queryText and the input box to the shown word.
     */
    public final void showResult(QueryResult result) {
        queryText = result.queryWord;
        inputEdit.setText(queryText);
        wordText.setText(result.displayWord);

        // 单词本：只有单个单词才能被导入
        if (result.wordId > 0) {
            addWordButton.setVisibility(View.VISIBLE);
        } else {
            addWordButton.setVisibility(View.GONE);
        }
        // 设置动画或图片
        if (result.imageFileName.length() > 0 || result.videoFileName.length() > 0) {
            videoFrame.setVisibility(View.VISIBLE);
        } else {
            videoFrame.setVisibility(View.GONE);
        }

        // 音频优先检查本地文件
        boolean bDownAudio = false;
        // A local file counts only if it exists, is a regular file and is non-empty; otherwise it
        // is downloaded when the URL is longer than three characters, and with a shorter URL no
        // icon is shown.
        if ((result.audioFileName.length() > 0)) {
            String sAudioFile = audioDir + result.audioFileName;
            File audioFile = new File(sAudioFile);
            bDownAudio = !(audioFile.exists() && audioFile.isFile() && audioFile.length() > 0);
            if (bDownAudio) {
                if (result.audioUrl.length() > 3) {
                    new AudioDownloadTask(new AudioDownloadTask.Callback() {
                        @Override
                        public void onProgress(Integer... progress) {

                        }

                        @Override
                        public void onDownloaded(String fileName) {
                            // The download may finish after the view is gone, so the destroyed
                            // flag is checked before touching any view.
                            if (destroyed) {
                                return;
                            }
                            // A reported name different from the target path is treated as a
                            // failed download and shown as an error instead of an icon.
                            if (!fileName.equals(sAudioFile)) {
                                Toast.makeText(activity, "Download error: " + fileName,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            showAudioIcon(sAudioFile);
                        }
                    }).executeOnExecutor(RequestSender.executor,
                            result.audioUrl, sAudioFile);
                }
            } else {
                showAudioIcon(sAudioFile);
            }
        } else if (result.audioUrl.length() > 3) { // 直接播放网络地址
            // No file name but a usable URL: the player streams the URL itself, which is later
            // stored as the view's tag.
            showAudioIcon(result.audioUrl);
        } else { // 没有音频文件可播放
            // Removes the previous word's icon and click handler so its audio cannot be played on
            // the new result.
            wordText.setCompoundDrawables(null, null, null, null);
            wordText.setOnClickListener(null);
        }

        // 然后再处理需要读网的图片和视频。
        if (result.imageFileName.length() > 0) { // 使用图片作为显示
            // Images are cached in the same per-book folder as audio; a missing or empty file is
            // downloaded to that path, otherwise it is decoded directly.
            File imageFile = new File(audioDir + result.imageFileName);
            boolean bDownImage = !(imageFile.exists() && imageFile.isFile() && imageFile.length() > 0);
            wordImage.setVisibility(View.VISIBLE);
            if (bDownImage) {
                new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap newImage) {
                        wordImage.setImageBitmap(newImage);
                    }
                }, true).executeOnExecutor(RequestSender.executor,
                        result.imageUrl, audioDir + result.imageFileName);
            } else {
                Bitmap oldImage = BitmapFactory.decodeFile(
                        audioDir + result.imageFileName);
                wordImage.setImageBitmap(oldImage);
            }
        } else {
            wordImage.setVisibility(View.GONE);
        }

        // A file name of more than two characters is needed. The cached copy is named by book id,
        // "_" and the file name; without it, the URL with the file name added as a filename
        // parameter is passed through the app proxy, and only when both URL and name are set.
        if (result.videoFileName.length() > 2) { // 使用视频作为显示，本地优先
            String videoCachePath = MainApp.videoCachePath + MainApp.bookInfo.m_BookID +
                    "_" + result.videoFileName;
            File cacheMP4 = new File(videoCachePath);
            if (cacheMP4.exists() && cacheMP4.isFile() && cacheMP4.length() > 0) {
                videoView.setVideoPath(videoCachePath);
                playVideoText.setVisibility(View.VISIBLE);
            } else { // 本地缓存不存在，使用代理地址
                String VideoURL = result.videoUrl;
                String VideoFileName = result.videoFileName;
                if (!TextUtils.isEmpty(VideoURL) && !TextUtils.isEmpty(VideoFileName)) {
                    VideoURL = MainApp.getProxy().getProxyUrl(VideoURL + "&filename=" + VideoFileName);
                    videoView.setVideoPath(VideoURL);
                    playVideoText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            playVideoText.setVisibility(View.GONE);
        }

        // 先清空每个分组，再清空容器
        for (int yin = 0; yin < definitionContainer.getChildCount(); yin++) {
            LinearLayout middleGroup = (LinearLayout)
                    definitionContainer.getChildAt(yin);
            if (middleGroup != null) {
                middleGroup.removeAllViews();
            }
        }
        definitionContainer.removeAllViews();

        // A new card starts whenever a section's group differs from the previous section's. Groups
        // [0,0,1,3,3] give three cards holding 2, 1 and 2 sections, while [0,1,0] gives three
        // cards because only neighbours are compared.
        LinearLayout bottomGroup = null; // 封装栏目和其内部项目的分组
        TextView titleTextView, textView; // 栏目标题和内容文本
        int current = -1;
        for (int m = 0; m < result.sections.size(); m++) {
            Section item = result.sections.get(m);
            if (current != item.group) {
                bottomGroup = new LinearLayout(activity);
                bottomGroup.setOrientation(LinearLayout.VERTICAL);
                bottomGroup.setBackgroundResource(R.drawable.shape_item_view);
                bottomGroup.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                bottomGroup.setLayoutParams(params);
                definitionContainer.addView(bottomGroup);
            }
            current = item.group;
            // current starts at -1, so a first section whose group is -1 finds no card yet and is
            // skipped.
            if (bottomGroup == null)
                continue;

            // 显示栏目标题
            titleTextView = new TextView(activity);
            titleTextView.setPadding(0,
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, 0);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setText(item.title);
            bottomGroup.addView(titleTextView);
            // Reset per section so an audio marker at the top of a section cannot attach to text
            // from the section before it.
            textView = null;

            for (int k = 0; k < item.lines.size(); k++) {
                String line = item.lines.get(k);
                line = line.trim();
                if (!line.equals("")) {
                    // "##name##url" is split into a file name and a download URL; "##name" keeps
                    // only the name and is never downloaded. Because iMark must be above 0,
                    // "####url" never splits, and its path does not exist, so no icon is bound.
                    if (line.length() > 2 && line.startsWith("##")) { // 音频播放按钮
                        if (textView != null) { // 加到前面创建的文本上
                            line = line.substring(2);
                            String sAudioFile = line, nextLine = "";
                            int iMark = line.indexOf("##");
                            if (iMark > 0) {
                                sAudioFile = line.substring(0, iMark);
                                nextLine = line.substring(iMark + 2);
                            }
                            // The icon is bound at once when the file is already present,
                            // including speech synthesized earlier; a file still being synthesized
                            // gets no icon until the page is rebuilt.
                            String audioPath = audioDir + sAudioFile;
                            TextView audioView = textView;
                            File audioFile = new File(audioPath);
                            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                                bindAudioView(audioPath, audioView);
                            } else { // 需要下载，再尝试
                                if (nextLine.length() > 0) {
                                    new AudioDownloadTask(new AudioDownloadTask.Callback() {
                                        @Override
                                        public void onProgress(Integer... progress) {

                                        }

                                        @Override
                                        public void onDownloaded(String fileName) {
                                            if (destroyed) {
                                                return;
                                            }
                                            if (!fileName.equals(audioPath)) {
                                                Toast.makeText(activity,
                                                        "Download error: " + fileName,
                                                        Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            bindAudioView(audioPath, audioView);
                                        }
                                    }).executeOnExecutor(RequestSender.executor, nextLine, audioPath);
                                }
                            }
                        }
                    } else { // 显示文本，下划线部分为橙色
                        // Underlined terms get an orange font inside the underline, e.g.
                        // "<u>go</u>" becomes "<u><font color=\"#F96037\">go</font></u>"; in
                        // non-HTML sections the tags are shown as typed.
                        line = line.replace("<u>", "<u><font color=\"#F96037\">");
                        line = line.replace("</u>", "</font></u>");
                        String showText = line;
                        // Each text line becomes the new target for any audio marker that follows
                        // it.
                        textView = new TextView(activity);
                        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        textView.setTextColor(getResources().getColor(R.color.colorLightBlack));

                        // Only sections built with html true run Html.fromHtml; the rest show
                        // "<br>" and "&nbsp;" literally.
                        if (item.html) { // 处理Html标签
                            textView.setText(Html.fromHtml(showText));
                        } else {
                            textView.setText(showText);
                        }
                        bottomGroup.addView(textView);
                    }
                }
            }
        }

        resultScroll.setVisibility(View.VISIBLE);
        // Runs after layout so the parent width is known. Each pass applies the size, lowers it by
        // 2 px and stops once the headword fits or the size falls to 2 px or below. E.g. from 40
        // px a title too wide at 40 but fitting at 38 ends at 38.
        wordText.post(new Runnable() {
            @Override
            public void run() {
                // 逐步缩小字号，直到单词标题在一行内放得下
                LinearLayout parent = (LinearLayout) wordText.getParent();
                float maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                        - wordText.getPaddingLeft() - wordText.getPaddingRight();
                float textSize = wordText.getTextSize();
                do {
                    wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textSize -= 2.0F;
                } while (textSize > 2.0F
                        && wordText.getPaint().measureText(wordText.getText().toString()) > maxWidth);
            }
        }); // 在wordText显示之后调整字号
    }

    /**
     * Starts one background synthesis of showText into audioFile and returns at once; with an
     * empty key or region it does nothing and the file is never created. The fragment is handed to
     * the callback.
     */
    public static void synthesizeSpeech(Dictionary dictionary,
                                        String key, String region, String audioFile, String showText) {
        // 异步合成语音到音频文件
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(region)) {
            return; // 部分参数不可用，不能发起合成
        }
        SpeechTask service = new SpeechTask(new SpeechCallback(dictionary));
        service.executeOnExecutor(RequestSender.executor,
                new String[]{key, region, audioFile, showText});
    }

    // 在单词标题上显示播放图标
    public final void showAudioIcon(String audioFilePath) {
        // A 16 dp animated icon is placed left of the headword; the path or URL goes into the tag
        // that AudioClickListener reads.
        Drawable drawable = getResources().getDrawable(R.drawable.animation_playaudio);
        drawable.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
        wordText.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(R.dimen.App_size_dp8)); // 按钮和播放内容的间隔
        wordText.setCompoundDrawables(drawable, null, null, null);
        wordText.setTag(audioFilePath);
        wordText.setOnClickListener(audioListener);
        // Calls the listener directly so a new query's headword plays once without a tap; the flag
        // is cleared so later redraws of the same result stay silent.
        if (autoPlayPending) { // 新查询的结果自动播放一次
            audioListener.onClick(wordText);
            autoPlayPending = false;
        }
    }

    /**
     * Same play icon at 14 dp with no padding, for example and meaning lines; several views can
     * share audioListener because each carries its own path in its tag.
     */
    public final void bindAudioView(final String fileName, TextView tv) {
        Drawable drawable = getResources().getDrawable(R.drawable.animation_playaudio);
        drawable.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp14),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp14));
        tv.setCompoundDrawablePadding(0); // 去掉小尺寸图片和播放内容的间隔
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setTag(fileName);
        tv.setOnClickListener(audioListener);
    }

    /**
     * Receives the Translator dictionary lookup. It either builds the result from the translations
     * and starts the example requests, or falls back to request 104 when the body is empty or has
     * no translations.
     */
    public class TranslateListener implements HttpRequest.Listener {
        @Override
        public void onMessage(String url) {
        }

        @Override
        public void onStart(URL url) {
        }

        @Override
        public void onProgress(URL url, int position, int filesize) {
        }

        @Override
        public void onComplete(HttpRequest req, HttpRequest.Response result) {
            if (destroyed) {
                return;
            }
            // The shared result is reset again here because this reply, not the server one, now
            // defines the entry.
            if (MainApp.bookInfo.m_QueryWord == null) {
                MainApp.bookInfo.m_QueryWord = new QueryResult();
            } else {
                MainApp.bookInfo.m_QueryWord.clear();
            }
            MainApp.bookInfo.m_QueryWord.queryWord = queryText;

            JSONObject object;
            String sourceText, resultString, displayText;
            String xinten, zhCode, partsOfSpeech;
            StringBuilder builder = new StringBuilder();
            // A missing or empty body switches to the server's online lookup, with "zh" or "en"
            // chosen by the query language.
            if (result == null || TextUtils.isEmpty(result.body)) {
                if (chineseQuery) { // 调用服务器端API，查询中文
                    new RequestSender(activity).lookupOnline(String.valueOf(104),
                            queryText, "zh");
                } else {
                    // 调用服务器端API，查询英文
                    new RequestSender(activity).lookupOnline(String.valueOf(104),
                            queryText, "en");
                }
                return; // 没有查询到任何结果
            }

            JSONArray res;
            try {
                // A body that is not a JSON array puts an error message in the headword and shows
                // it, with no sections.
                res = new JSONArray(result.body);
            } catch (JSONException e) {
                MainApp.bookInfo.m_QueryWord.displayWord = "解析数据错误，请重试。";
                showResult(MainApp.bookInfo.m_QueryWord);
                return;
            }
            // normalizedSource is kept to recognise the back-translation equal to the query;
            // displaySource becomes the headword.
            object = res.optJSONObject(0);
            sourceText = object.optString("normalizedSource", queryText);
            displayText = object.optString("displaySource", queryText);
            MainApp.bookInfo.m_QueryWord.displayWord = displayText;

            // For English the headword is spoken into a random eight-character .mp3 name set as
            // audioFileName; audioUrl is empty, so showResult shows the icon only once that file
            // exists.
            if (!chineseQuery) { // 原始词条仅仅对英文发音
                String audioFileName = BitmapHelper.randomName(8) + ".mp3";
                String audioFile = audioDir + audioFileName;
                MainApp.bookInfo.m_QueryWord.audioFileName = audioFileName;
                synthesizeSpeech(Dictionary.this, speechKey, speechRegion, audioFile, displayText);
            }

            // Translation x gets group x, so each one forms its own card: meaning first, then
            // examples, then synonyms.
            JSONArray inside = object.optJSONArray("translations");
            if (inside != null && inside.length() > 0) { // 依次处理每个翻译结果
                for (int x = 0; x < inside.length(); x++) {
                    JSONObject translation = inside.optJSONObject(x);
                    resultString = translation.optString("normalizedTarget");
                    xinten = translation.optString("displayTarget");
                    partsOfSpeech = translation.optString("posTag");
                    // Tags outside this list get no prefix; e.g. "ADJ" with display target "红色"
                    // gives the line "adj. 红色".
                    switch (partsOfSpeech) { // 词性
                        case "NOUN":
                            zhCode = "n. ";
                            break;
                        case "VERB":
                            zhCode = "v. ";
                            break;
                        case "MODAL":
                            zhCode = "modal v. ";
                            break;
                        case "PRON":
                            zhCode = "pron. ";
                            break;
                        case "ADJ":
                            zhCode = "adj. ";
                            break;
                        case "ADV":
                            zhCode = "adv. ";
                            break;
                        case "PREP":
                            zhCode = "prep. ";
                            break;
                        case "CONJ":
                            zhCode = "conj. ";
                            break;
                        case "DET":
                            zhCode = "det. ";
                            break;
                        default:
                            zhCode = "";
                            break;
                    }
                    Section item = new Section("【释义】", false);
                    item.group = x;
                    MainApp.bookInfo.m_QueryWord.sections.add(item);
                    item.addLine(zhCode + xinten);
                    // For Chinese queries the English target is spoken, and the marker placed
                    // right after the meaning line attaches the icon to it.
                    if (chineseQuery) { // 中文查询时，播放目标语义的语音
                        String audioFileName = BitmapHelper.randomName(8) + ".mp3";
                        item.addLine("##" + audioFileName);
                        String audioFile = audioDir + audioFileName;
                        synthesizeSpeech(Dictionary.this,
                                speechKey, speechRegion, audioFile, xinten);
                    }

                    // 再寻找近义词，例句需要异步网络请求
                    builder = new StringBuilder();
                    // A back-translation equal to the normalized source starts an example request
                    // for that pair; every other one is collected as a synonym, giving "a;b;".
                    JSONArray nobernt = translation.optJSONArray("backTranslations");
                    if (nobernt != null) {
                        // Zeroed for each translation that has a back-translation list, before its
                        // example requests are counted.
                        pendingCount = 0; completedCount = 0; // 计数变量清零
                        for (int y = 0; y < nobernt.length(); y++) {
                            JSONObject ciKu = nobernt.optJSONObject(y);
                            String queryWord = ciKu.optString("normalizedText");
                            if (sourceText.equals(queryWord)) { // 寻找例句
                                String apiUrl, bodyText;
                                if (chineseQuery) {
                                    apiUrl = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=zh-Hans&to=en";
                                } else {
                                    apiUrl = "https://api.cognitive.microsofttranslator.com/dictionary/examples?api-version=3.0&from=en&to=zh-Hans";
                                }
                                HashMap<String, String> header = new HashMap<>();
                                header.put("Content-Encoding", "gzip");
                                header.put("Content-Type", "application/json");
                                header.put("Ocp-Apim-Subscription-Key", translatorKey);
                                header.put("Ocp-Apim-Subscription-Region", translatorRegion);
                                JSONArray jsonArray = new JSONArray();
                                JSONObject dText = new JSONObject();
                                try {
                                    dText.put("Text", queryWord);
                                    dText.put("Translation", resultString);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                jsonArray.put(dText);
                                bodyText = jsonArray.toString();
                                new HttpRequest(apiUrl, 4,
                                        header, bodyText, new ExampleListener(x)).execute(new String[0]);
                                pendingCount++; // 统计网络请求个数
                            } else {
                                builder.append(ciKu.optString("displayText") + ";");
                            }
                        }
                    }
                    // Synonyms are added after the meaning, so examples inserted later right after
                    // the group's first section land between the two.
                    if (builder.toString().trim().length() > 0) { // 近义词
                        item = new Section("【近义词】", false);
                        item.group = x;
                        MainApp.bookInfo.m_QueryWord.sections.add(item);
                        item.addLine(builder.toString());
                    }
                }
                // Shows meanings and synonyms at once; example replies arriving later cause
                // another redraw.
                showResult(MainApp.bookInfo.m_QueryWord);
            } else {
                if (chineseQuery) { // 调用服务器端API，查询中文
                    new RequestSender(activity).lookupOnline(String.valueOf(104),
                            queryText, "zh");
                } else {
                    // 调用服务器端API，查询英文
                    new RequestSender(activity).lookupOnline(String.valueOf(104),
                            queryText, "en");
                }
            }
        }
    }

    /**
     * Receives one example reply for the translation in sectionGroup, adds up to five examples
     * with speech for the first, and redraws once completedCount reaches pendingCount.
     */
    public class ExampleListener implements HttpRequest.Listener {
        public final int sectionGroup;
        /**
         * Initialised at construction, so it keeps the key of the query that started the request;
         * replies for older queries are still counted but then dropped.
         */
        private final String ownerKey = requestKey;
        public ExampleListener(int group) {
            sectionGroup = group;
        }
        @Override
        public void onMessage(String url) {
        }

        @Override
        public void onStart(URL url) {
        }

        @Override
        public void onProgress(URL url, int position, int filesize) {
        }

        @Override
        public void onComplete(HttpRequest req, HttpRequest.Response result) {
            if (destroyed) {
                return;
            }
            // Counted before the staleness and failure checks, so replies that add nothing still
            // count toward pendingCount.
            completedCount++;

            if (MainApp.bookInfo.m_QueryWord == null || !TextUtils.equals(ownerKey, requestKey)) {
                return;
            }
            if (result == null || TextUtils.isEmpty(result.body)) {
                Toast.makeText(activity, "没有例句。", Toast.LENGTH_LONG).show();
                return; // 没有任何结果返回
            }
            JSONArray res;
            try {
                res = new JSONArray(result.body);
            } catch (JSONException e) {
                Toast.makeText(activity, "解析数据错误。", Toast.LENGTH_LONG).show();
                return;
            }
            // The examples come from the first object of the reply; a missing or empty list adds
            // nothing.
            res = res.optJSONObject(0).optJSONArray("examples");
            if (res == null)
                return;
            int count = res.length();
            if (count <= 0)
                return; // 没有例句结果

            Section item = new Section("【例句】", true);
            item.group = sectionGroup; // 与对应的释义同组
            count = Math.min(count, 5); // 只显示五个例句

            // 添加例句文本，并为第一个例句合成语音
            for (int x = 0; x < count; x++) {
                JSONObject object = res.optJSONObject(x);
                String sourcePrefix = object.optString("sourcePrefix");
                String sourceTerm = object.optString("sourceTerm");
                String sourceSuffix = object.optString("sourceSuffix");
                String targetPrefix = object.optString("targetPrefix");
                String targetTerm = object.optString("targetTerm");
                String targetSuffix = object.optString("targetSuffix");
                String audioFileName = BitmapHelper.randomName(8) + ".mp3";
                String sourceShow, targetShow;
                sourceShow = sourcePrefix + "<u>" + sourceTerm + "</u>" + sourceSuffix;
                targetShow = targetPrefix + "<u>" + targetTerm + "</u>" + targetSuffix;
                item.addLine(sourceShow);
                if (x == 0 && !chineseQuery) { // 只为第一个例句合成语音
                    item.addLine("##" + audioFileName);
                    String audioFile = audioDir + audioFileName;
                    synthesizeSpeech(Dictionary.this, speechKey, speechRegion, audioFile,
                            sourcePrefix + sourceTerm + sourceSuffix);
                }
                item.addLine(targetShow);
                if (x == 0 && chineseQuery) { // 只为第一个例句合成语音
                    item.addLine("##" + audioFileName);
                    String audioFile = audioDir + audioFileName;
                    synthesizeSpeech(Dictionary.this, speechKey, speechRegion, audioFile,
                            targetPrefix + targetTerm + targetSuffix);
                }
            }

            // Finds the first section of the same group. If it is not the last section the
            // examples go right after it; otherwise, or if no match, they are appended. E.g. [m0,
            // s0, m1] with group 0 gives [m0, e0, s0, m1]; with group 1 they follow m1.
            int size = MainApp.bookInfo.m_QueryWord.sections.size();
            int iGood = size;
            for (int iYinYi = 0; iYinYi < size; iYinYi++) {
                Section existing = MainApp.bookInfo.m_QueryWord.sections.get(iYinYi);
                if (sectionGroup == existing.group) {
                    iGood = iYinYi;
                    break;
                }
            }
            if (iGood < --size) { // 插入到同组第一项之后
                MainApp.bookInfo.m_QueryWord.sections.add(iGood + 1, item);
            } else {
                MainApp.bookInfo.m_QueryWord.sections.add(item);
            }

            // With pendingCount 2 the first reply only stores its section and the second redraws
            // with both; because completedCount rises for every reply, the redraw happens on the
            // reply that reaches the count, if it is one that added examples.
            if (completedCount >= pendingCount) {
                showResult(MainApp.bookInfo.m_QueryWord);
            }
        }
    }

    /**
     * Plays once, scales to fit, and hides the still image only when the first video frame
     * renders, so the image stays visible while buffering.
     */
    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (destroyed) {
                return;
            } // 防止fragment已经销毁
            mp.setLooping(false);
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int i, int i1) {
                    if (destroyed) {
                        return false;
                    } // 防止fragment已经销毁
                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        wordImage.setVisibility(View.GONE);
                        return true;
                    }
                    return false;
                }
            }); // 视频开始显示时隐藏图片
        }
    }

    /**
     * After playback the still image returns and the play prompt is offered again.
     */
    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (destroyed) {
                return;
            }

            wordImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE); // 隐藏视频显示VideoView下面的ImageView
            playVideoText.setVisibility(View.VISIBLE); // 可再次点击播放
        }
    }

    /**
     * Deletes the file at videoView.cachePath so the next attempt does not reuse it, then resets
     * the player; returning false lets MediaPlayer call the completion listener too, which
     * restores the image and prompt.
     */
    private class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (destroyed) {
                return false;
            }

            // 删除视频缓存文件
            File fileCache = new File(videoView.cachePath);
            if (fileCache.isFile() && fileCache.exists()) {
                fileCache.delete();
            }
            mp.reset();
            return false;
        }
    }

    /**
     * Plays the path or URL stored in the tapped view's tag through the shared player, animating
     * that view's left icon until playback ends or fails. Each tap stops the previous clip and
     * icon first, so only one plays at a time.
     */
    public class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String audioFile = (String) v.getTag();
            TextView tv = (TextView) v;
            Drawable rightDrawable;

            // Null after onDestroyView, so taps arriving after the view is torn down do nothing.
            if (mediaPlayer == null) {
                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // With prepareAsync the previous clip may still be preparing, so its icon is reset
            // whether or not it is playing yet.
            if (currentAnimation != null) {
                currentAnimation.selectDrawable(0);
                currentAnimation.stop();
            }

            // 取左侧图标作为播放动画
            rightDrawable = tv.getCompoundDrawables()[0];
            currentAnimation = (AnimationDrawable) rightDrawable;
            if (currentAnimation != null) {
                currentAnimation.start();
            }

            // setDataSource is only allowed in the idle state, so the player is reset first; the
            // listeners are set again on every tap.
            mediaPlayer.reset(); // 重置播放器
            try {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (destroyed) {
                            return;
                        }
                        if (currentAnimation != null) {
                            currentAnimation.selectDrawable(0);
                            currentAnimation.stop();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (destroyed) {
                            return false;
                        }
                        if (currentAnimation != null) {
                            currentAnimation.selectDrawable(0);
                            currentAnimation.stop();
                        }
                        mediaPlayer.reset();
                        return false;
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.setDataSource(audioFile); // 既可以是本地文件，也可以是网络链接
                // prepareAsync() returns at once; playback starts when preparation completes.
                mediaPlayer.prepareAsync(); // prepare完成才能播放
            } catch(IOException ie) {
                // A source that cannot be opened stops the icon and resets the player so the next
                // tap starts clean.
                if (currentAnimation != null) {
                    currentAnimation.selectDrawable(0);
                    currentAnimation.stop();
                }
                mediaPlayer.reset();
            }
        }
    }

    /**
     * Releases the shared player and nulls it, which also turns AudioClickListener into a no-op.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The icon of the clip currently playing or preparing; it is shared by all views so a new tap
     * can stop the old animation.
     */
    public AnimationDrawable currentAnimation;

    public MediaPlayer mediaPlayer;
    public AudioClickListener audioListener;
    // 记录视频播放位置，恢复时继续播放
    public int resumePosition;

    /**
     * Keeps the position only when the video was playing, so onResume restarts only that video; a
     * video paused at exactly 0 ms is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        boolean wasPlaying = videoView.isPlaying();
        videoView.pause();
        resumePosition = wasPlaying ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Seeks back to the saved position and resumes playback automatically.
        if (resumePosition != 0) {
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }
}
