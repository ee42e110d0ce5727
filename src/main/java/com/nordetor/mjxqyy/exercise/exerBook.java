/*
 * Shows the current unit's book of wrongly answered exercises. onViewCreated either tallies the
 * cached exercise list by type or, when that list is missing or flagged dirty, shows a loading
 * popup and posts a request with function id 133. onRequestResult turns each row of the reply into
 * an ExerciseItem appended to bookInfo.m_exerlist, fills the same per-type count labels, and
 * queues downloads of image and audio files not yet listed in the book's img or audio folders.
 * downloadFile counts each queued download in requestCount. In the request path the start and
 * check buttons stay disabled until onLoadComplete enables them, which this code calls once
 * finishedCount has reached requestCount.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.nordetor.mjxqyy.exercise.ExerciseItem;
import app.ads2.ReadingState;
import app.callbacks.CallbackRouter;

import org.json.JSONArray;

public class exerBook extends BaseFragment {
    /**
     * Read once when the fragment object is built, so a later change of currentUnit is not seen
     * here; the exercise list is kept on this unit object rather than on the fragment, which is
     * why a recreated view can reuse it.
     */
    public final BookInfo.UnitInfo bookInfo = MainApp.adManager.currentUnit;
    public Button checkButton;
    /**
     * Set false when a reload starts and true only in onLoadComplete.
     */
    public boolean dataLoaded;
    /**
     * Names of files already in audioDir; names are also added as downloads are queued, so several
     * rows sharing one file trigger a single download.
     */
    public ArrayList<String> audioFiles;
    public String imageDir;
    public ArrayList<String> imageFiles;
    public String audioDir;
    public ProgressBar loadProgress;
    /**
     * Incremented by downloadFile for each queued download and reset to zero when the 133 reply
     * arrives; it becomes the progress bar maximum.
     */
    public int requestCount;
    /**
     * Reset alongside requestCount; onRequestResult compares the two after parsing to decide
     * whether loading is already finished.
     */
    public int finishedCount;
    public TextView totalCountView;
    public TextView type1CountView;
    public TextView type2CountView;
    public TextView type3CountView;
    public TextView type4CountView;
    public TextView type5CountView;
    public TextView type6CountView;
    public TextView type7CountView;
    public Button startButton;
    /**
     * Shows the combined count of types 9, 11 and 13.
     */
    public TextView type9CountView;
    public TextView type8CountView;
    public TextView type14CountView;
    public TextView type15CountView;
    public TextView type16CountView;

    /**
     * Canonical paths resolve ".." segments and links before the prefix test, and the appended
     * separator stops a sibling folder such as "img2" from matching "img". For example, imageDir +
     * "../x.png" resolves outside the folder and gives false. The folder path itself also gives
     * false, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Targets that do not resolve inside imageDir or audioDir are dropped without counting, so
     * they never hold up the finishedCount check.
     */
    public final void downloadFile(String url, String filePath) {
        if (!isInsideDir(imageDir, filePath) && !isInsideDir(audioDir, filePath)) {
            return;
        }
        // Counted before the task starts, so the total is in place when onRequestResult sets the
        // progress maximum after its loop.
        requestCount++;
        new DownloadTask(0, new CallbackRouter(24, this))
                .executeOnExecutor(HttpPostTask.cachedExecutor, url, filePath);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerBook";
        return inflater.inflate(R.layout.fragment_exerbook, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown over the activity window, not inside this view, so it is dismissed
        // here and nulled so a later onLoadComplete does not touch it.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, "错题本");
        startButton = rootView.findViewById(R.id.btStart);
        checkButton = rootView.findViewById(R.id.btCheck);
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText("错题本");
        totalCountView = rootView.findViewById(R.id.tvExerCount);
        type1CountView = rootView.findViewById(R.id.tvType1Count);
        type2CountView = rootView.findViewById(R.id.tvType2Count);
        type3CountView = rootView.findViewById(R.id.tvType3Count);
        type4CountView = rootView.findViewById(R.id.tvType4Count);
        type5CountView = rootView.findViewById(R.id.tvType5Count);
        type6CountView = rootView.findViewById(R.id.tvType6Count);
        type7CountView = rootView.findViewById(R.id.tvType7Count);
        type8CountView = rootView.findViewById(R.id.tvType8Count);
        type9CountView = rootView.findViewById(R.id.tvType9Count);
        type14CountView = rootView.findViewById(R.id.tvType14Count);
        type15CountView = rootView.findViewById(R.id.tvType15Count);
        type16CountView = rootView.findViewById(R.id.tvType16Count);
        // The trailing slashes let callers append a bare file name; downloadFile checks every
        // target against these two folders.
        String bookBasePath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId;
        imageDir = bookBasePath + "/img/";
        audioDir = bookBasePath + "/audio/";
        // Snapshots of the files already on disk, used to skip downloads of names that are
        // present.
        imageFiles = CommonUtils.listFileNames(imageDir);
        audioFiles = CommonUtils.listFileNames(audioDir);
        ReadingState bookAdManager = MainApp.adManager;
        // Reload from the server when flagged or when nothing is cached yet
        if (bookAdManager.dataDirty || bookInfo.m_exerlist == null) {
            // Cleared before the request is sent, so a view recreated while it is pending reuses
            // m_exerlist instead of requesting again.
            bookAdManager.dataDirty = false;
            startButton.setEnabled(false);
            checkButton.setEnabled(false);
            popupWindow = new PopupWindow();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to the loading layout.
            popupWindow.setHeight(-2);
            popupWindow.setWidth(-2);
            // Neither focusable nor touchable, so the popup takes no input; the buttons above are
            // disabled meanwhile instead.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadProgress = loadingView.findViewById(R.id.pbLoading);
            loadProgress.setProgress(0);
            popupWindow.setContentView(loadingView);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            // A fresh list, because the reply handler appends to m_exerlist and derives each
            // item's index from its size.
            bookInfo.m_exerlist = new ArrayList<>();
            dataLoaded = false;
            HttpPostTask apiTask = new HttpPostTask(activity);
            HashMap<String, String> params = new HashMap<>();
            // This function id is the action that onRequestResult handles; other actions are
            // ignored there.
            params.put("funcid", String.valueOf(133));
            apiTask.addCommonParams(params);
            apiTask.requestMode = 1;
            apiTask.url = "https://service.example/v3/exerdata/getexerbook";
            // URL and parameters travel on the task's fields, so no executor arguments are passed.
            apiTask.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
        } else {
            // Cached path: the counts are rebuilt from the stored items without any network call.
            int size = bookInfo.m_exerlist.size();
            if (size > 0) {
                int choiceCount = 0;
                int imageChoiceCount = 0;
                int sortCount = 0;
                int listenCount = 0;
                int matchCount = 0;
                int imageMatchCount = 0;
                int fillCount = 0;
                int assessCount = 0;
                int promptFillCount = 0;
                int wordFillCount = 0;
                int readingCount = 0;
                int completeFillCount = 0;
                for (int i = 0; i < size; i++) {
                    // Types 9, 11 and 13 share one counter and label; other type values are
                    // counted only in the total.
                    switch (bookInfo.m_exerlist.get(i).type) {
                        case 1:
                            choiceCount++;
                            break;
                        case 2:
                            imageChoiceCount++;
                            break;
                        case 3:
                            sortCount++;
                            break;
                        case 4:
                            listenCount++;
                            break;
                        case 5:
                            matchCount++;
                            break;
                        case 6:
                            imageMatchCount++;
                            break;
                        case 7:
                            fillCount++;
                            break;
                        case 8:
                            assessCount++;
                            break;
                        case 9:
                        case 11:
                        case 13:
                            promptFillCount++;
                            break;
                        case 14:
                            wordFillCount++;
                            break;
                        case 15:
                            readingCount++;
                            break;
                        case 16:
                            completeFillCount++;
                            break;
                    }
                }
                totalCountView.setText(String.format(Locale.CHINESE, "您的错题本共%d题。其中：", size));
                // A label is filled and shown only when its count is positive; zero-count labels
                // keep whatever state the layout gives them.
                if (choiceCount > 0) {
                    type1CountView.setText("    选择题" + choiceCount + "题；");
                    type1CountView.setVisibility(View.VISIBLE);
                }
                if (imageChoiceCount > 0) {
                    type2CountView.setText("    选图题" + imageChoiceCount + "题；");
                    type2CountView.setVisibility(View.VISIBLE);
                }
                if (sortCount > 0) {
                    type3CountView.setText("    排序题" + sortCount + "题；");
                    type3CountView.setVisibility(View.VISIBLE);
                }
                if (listenCount > 0) {
                    type4CountView.setText("    听力选择题" + listenCount + "题；");
                    type4CountView.setVisibility(View.VISIBLE);
                }
                if (matchCount > 0) {
                    type5CountView.setText("    匹配题" + matchCount + "题；");
                    type5CountView.setVisibility(View.VISIBLE);
                }
                if (imageMatchCount > 0) {
                    type6CountView.setText("    图片匹配题" + imageMatchCount + "题；");
                    type6CountView.setVisibility(View.VISIBLE);
                }
                if (fillCount > 0) {
                    type7CountView.setText("    填空题" + fillCount + "题；");
                    type7CountView.setVisibility(View.VISIBLE);
                }
                if (assessCount > 0) {
                    type8CountView.setText("    语音测评题" + assessCount + "题；");
                    type8CountView.setVisibility(View.VISIBLE);
                }
                if (promptFillCount > 0) {
                    type9CountView.setText("    提示填空题" + promptFillCount + "题；");
                    type9CountView.setVisibility(View.VISIBLE);
                }
                if (wordFillCount > 0) {
                    type14CountView.setText("    单词填空题" + wordFillCount + "题；");
                    type14CountView.setVisibility(View.VISIBLE);
                }
                if (readingCount > 0) {
                    type15CountView.setText("    阅读理解题" + readingCount + "题；");
                    type15CountView.setVisibility(View.VISIBLE);
                }
                if (completeFillCount > 0) {
                    type16CountView.setText("    完形填空题" + completeFillCount + "题；");
                    type16CountView.setVisibility(View.VISIBLE);
                }
                // Nothing needs downloading on this path, so the buttons are enabled at once.
                onLoadComplete();
            } else {
                // With an empty cached list onLoadComplete is not called, and dataLoaded and the
                // buttons are left as they are.
                totalCountView.setText("您的错题本中还没有记录。");
            }
        }

        // Set event listeners
        View.OnClickListener[] listeners = {
                new ExerBookHomeListener(this),
                new StartExerciseClickListener(this),
                new ExerciseBookFinishClickListener(this)
        };

        // Index 0 serves the back arrow, 1 the start button and 2 the check button.
        rootView.findViewById(R.id.ivBack).setOnClickListener(listeners[0]);
        startButton.setOnClickListener(listeners[1]);
        checkButton.setOnClickListener(listeners[2]);
    }

    /**
     * Shared end of both load paths: marks the data loaded, drops the loading popup if one is
     * showing, and enables both buttons.
     */
    public final void onLoadComplete() {
        dataLoaded = true;

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        startButton.setEnabled(true);
        checkButton.setEnabled(true);
    }

    @Override
    public final void onRequestResult(int action, String errorMsg, JSONArray dataList, String jsonRaw) {
        String[] urlArray;
        switch (action) {
            case 133:
                // Counters restart for this reply; downloads queued during the loop below raise
                // requestCount again.
                requestCount = 0;
                finishedCount = 0;
                loadProgress.setProgress(0);
                int totalQuestions = 0;
                int type1 = 0;
                int type2 = 0;
                int type3 = 0;
                int type4 = 0;
                int type5 = 0;
                int type6 = 0;
                int type7 = 0;
                int type8 = 0;
                int type9 = 0;
                int type14 = 0;
                int type15 = 0;
                int type16 = 0;

                if (dataList != null) {
                    int count = dataList.length();
                    for (int i = 0; i < count; i++) {
                        // Each element is expected to be a JSON array with fixed positions: 0 id,
                        // 1 type, 2 question, 3 names, 4 urls, 5 answer, 6 file name, 7 audio url,
                        // 8 to 10 options, 11 answer index, 12 score, 13 reaction time.
                        JSONArray data = dataList.optJSONArray(i);
                        int id = data.optInt(0, 0);
                        int type = data.optInt(1, 0);
                        // Any type up to 9 passes, as do 11, 13, 14, 15 and 16; rows of types 10,
                        // 12 or above 16 are skipped and take no question number.
                        boolean validType = type <= 9 || type == 11 || type == 13 || type == 14 || type == 15 || type == 16;
                        if (!validType)
                            continue;
                        String question = data.optString(2, "");
                        String names = data.optString(3, "");
                        String urls = data.optString(4, "");
                        String answer1 = data.optString(5, "");
                        String fileName = data.optString(6, "");
                        String audioUrl = data.optString(7, "");
                        String option1 = data.optString(8, "");
                        String option2 = data.optString(9, "");
                        String option3 = data.optString(10, "");
                        // Missing values fall back to -1 for the answer index and the string "-1"
                        // for the reaction time, which is stored in extra.
                        int answerIndex = data.optInt(11, -1);
                        int score = data.optInt(12, 0);
                        String reactionTime = data.optString(13, "-1");
                        totalQuestions++;
                        ExerciseItem item = new ExerciseItem();
                        item.id = id;
                        item.type = type;
                        item.question = question;
                        item.names = names;
                        item.answer = answer1;
                        item.fileName = fileName;
                        // Numbered from the accepted rows only, so if the second of three rows is
                        // skipped, the third becomes the second question.
                        item.title = "第" + totalQuestions + "题";
                        item.option1 = option1;
                        item.option2 = option2;
                        item.option3 = option3;
                        item.answerIndex = answerIndex;
                        item.score = score;
                        item.extra = reactionTime;
                        switch (type) {
                            case 1:
                                type1++;
                                break;
                            case 2:
                                type2++;
                                break;
                            case 3:
                                type3++;
                                break;
                            case 4:
                                type4++;
                                break;
                            case 5:
                                type5++;
                                break;
                            case 6:
                                type6++;
                                break;
                            case 7:
                                type7++;
                                break;
                            case 8:
                                type8++;
                                break;
                            case 9:
                            case 11:
                            case 13:
                                type9++;
                                break;
                            case 14:
                                type14++;
                                break;
                            case 15:
                                type15++;
                                break;
                            case 16:
                                type16++;
                                break;
                        }
                        // Zero-based position in m_exerlist, taken before the add, so the first
                        // item gets 0.
                        item.index = bookInfo.m_exerlist.size();
                        bookInfo.m_exerlist.add(item);
                        // Types 1 and 15 go to the last branch; 2, 3, 4, 6, 7, 8 and 11 fetch
                        // media in the branches below; 5, 9, 13, 14 and 16 fetch nothing.
                        if (type != 1 && type != 15) {
                            if (type == 2) {
                                if (names.trim().length() > 0 && urls.trim().length() > 0) {
                                    // names and urls are parallel CRLF-separated lists, so names
                                    // needs at least as many lines as urls; the j-th url is saved
                                    // under the j-th name.
                                    String[] urlArray2 = names.split("\r\n");
                                    urlArray = urls.split("\r\n");
                                    for (int j = 0; j < urlArray.length; j++) {
                                        // URLs of two characters or fewer are treated as absent,
                                        // and adding the name right after queuing stops a repeated
                                        // name in the same reply from downloading twice.
                                        if (urlArray[j].length() > 2 && !imageFiles.contains(urlArray2[j])) {
                                            downloadFile(urlArray[j], imageDir + urlArray2[j]);
                                            imageFiles.add(urlArray2[j]);
                                        }
                                    }
                                }
                                if (audioUrl.length() > 2 && !audioFiles.contains(fileName)) {
                                    downloadFile(audioUrl, audioDir + fileName);
                                    audioFiles.add(fileName);
                                }
                            } else if (type == 3 || type == 4 || type == 7 || type == 8 || type == 11) {
                                if (audioUrl.length() > 2 && !audioFiles.contains(fileName)) {
                                    downloadFile(audioUrl, audioDir + fileName);
                                    audioFiles.add(fileName);
                                }
                            } else if (type == 6 && names != null && names.trim().length() > 0 && urls != null && urls.trim().length() > 0) {
                                String[] urlArray2 = names.split("\r\n");
                                urlArray = urls.split("\r\n");
                                for (int j = 0; j < urlArray.length; j++) {
                                    if (urlArray[j].length() > 2 && !imageFiles.contains(urlArray2[j])) {
                                        downloadFile(urlArray[j], imageDir + urlArray2[j]);
                                        imageFiles.add(urlArray2[j]);
                                    }
                                }
                            }
                        } else if (audioUrl.length() > 2 && !imageFiles.contains(fileName)) {
                            downloadFile(audioUrl, imageDir + fileName);
                            imageFiles.add(fileName);
                        }
                    }
                }
                // Set after the loop because requestCount is only final then; progress was reset
                // to zero above.
                loadProgress.setMax(requestCount);
                if (totalQuestions > 0) {
                    totalCountView.setText(String.format(Locale.CHINESE, "您的错题本共%d题。其中：", totalQuestions));
                } else {
                    totalCountView.setText("您的错题本中还没有记录。");
                }
                if (type1 > 0) {
                    type1CountView.setText("    选择题" + type1 + "题；");
                    type1CountView.setVisibility(View.VISIBLE);
                }
                if (type2 > 0) {
                    type2CountView.setText("    选图题" + type2 + "题；");
                    type2CountView.setVisibility(View.VISIBLE);
                }
                if (type3 > 0) {
                    type3CountView.setText("    排序题" + type3 + "题；");
                    type3CountView.setVisibility(View.VISIBLE);
                }
                if (type4 > 0) {
                    type4CountView.setText("    听力选择题" + type4 + "题；");
                    type4CountView.setVisibility(View.VISIBLE);
                }
                if (type5 > 0) {
                    type5CountView.setText("    匹配题" + type5 + "题；");
                    type5CountView.setVisibility(View.VISIBLE);
                }
                if (type6 > 0) {
                    type6CountView.setText("    图片匹配题" + type6 + "题；");
                    type6CountView.setVisibility(View.VISIBLE);
                }
                if (type7 > 0) {
                    type7CountView.setText("    填空题" + type7 + "题；");
                    type7CountView.setVisibility(View.VISIBLE);
                }
                if (type8 > 0) {
                    type8CountView.setText("    语音测评题" + type8 + "题；");
                    type8CountView.setVisibility(View.VISIBLE);
                }
                if (type9 > 0) {
                    type9CountView.setText("    提示填空题" + type9 + "题；");
                    type9CountView.setVisibility(View.VISIBLE);
                }
                if (type14 > 0) {
                    type14CountView.setText("    单词填空题" + type14 + "题；");
                    type14CountView.setVisibility(View.VISIBLE);
                }
                if (type15 > 0) {
                    type15CountView.setText("    阅读理解题" + type15 + "题；");
                    type15CountView.setVisibility(View.VISIBLE);
                }
                if (type16 > 0) {
                    type16CountView.setText("    完形填空题" + type16 + "题；");
                    type16CountView.setVisibility(View.VISIBLE);
                }
                // With no downloads queued both counters are zero, so 0 >= 0 finishes loading
                // right away; with three queued, loading finishes only when finishedCount reaches
                // 3 outside this method.
                if (finishedCount >= requestCount) {
                    onLoadComplete();
                }
                break;
            default:
                break;
        }
    }
}
