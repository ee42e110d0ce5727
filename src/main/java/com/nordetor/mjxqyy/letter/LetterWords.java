/*
 * Shows the words of the selected unit in a grid and fetches any of their audio files that are not
 * yet stored locally. View setup prepares the book's image and audio folders, lists the audio
 * files already present, opens a loading popup with a progress bar, sends a word-list request
 * tagged with action 110 for ApiCodes.unitId, and saves a "studied" note to preferences. The reply
 * is parsed into BookData items; each missing audio file is queued on HttpPostTask's shared
 * executor and counted in totalCount, which becomes the progress maximum. The popup is closed at
 * once when no download is outstanding, and also when the view is destroyed.
 */
package com.nordetor.mjxqyy.letter;

import app.core.RequestParams;

import adapter.ItemClickRouter;
import adapter.MultiTypeListAdapter;
import adapter.LetterWordsClickListener2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import app.ads2.BookData;

import app.callbacks.CallbackRouter;

import appstate.ApiCodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class LetterWords extends BaseFragment {

    public TextView titleView;
    public AutoRowHeightGridView wordGrid;
    public ProgressBar progressBar;
    /**
     * Parsed words in reply order; each item's position equals its index here.
     */
    public ArrayList wordItems;
    public String imagePath;
    public String audioPath;
    /**
     * Number of audio downloads queued while parsing the latest reply; reset to zero at the start
     * of each reply.
     */
    public int totalCount;
    /**
     * Reset with totalCount and compared against it to decide whether the loading popup can close.
     */
    public int finishedCount;
    /**
     * Names of audio files present at view creation plus every name queued since, so a file shared
     * by several words is queued at most once.
     */
    public ArrayList audioFiles;
    public LayoutInflater layoutInflater;
    public MultiTypeListAdapter wordAdapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.pageKey = "LetterWords";
        return inflater.inflate(R.layout.fragment_letterwords, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Dismissing and clearing the popup here keeps it from outliving the view, and the null
        // also makes the later dismiss check in onRequestResult skip it.
        super.onDestroyView();
        PopupWindow popup = this.popupWindow;
        if (popup != null) {
            popup.dismiss();
            this.popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.setTitles(MainApp.adManager.bookTitle, "\u8da3\u5b66\u5b57\u6bcd");
        this.imagePath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/img/");
        File imgDir = new File(this.imagePath);
        // If the image folder can't be created, the remaining setup is skipped, including the
        // popup and the word request.
        if (!(imgDir.exists() || imgDir.mkdirs())) {
            return;
        }
        this.audioPath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        this.audioFiles = CommonUtils.listFileNames(this.audioPath);
        this.wordGrid = this.rootView.findViewById(R.id.gvWords);
        this.titleView = this.rootView.findViewById(R.id.tvTitle);
        this.titleView.setText(ApiCodes.unitTitle);
        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new LetterWordsClickListener2(this));

        this.popupWindow = new PopupWindow();
        // Both sizes use -2, the wrap-content layout value, so the popup fits its loading layout.
        this.popupWindow.setHeight(-2);
        this.popupWindow.setWidth(-2);
        // Not focusable and not touchable, so the popup only displays progress and takes no input.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setTouchable(false);
        View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        this.progressBar = loadingView.findViewById(R.id.pbLoading);
        // Progress starts at zero; the maximum is set only after the reply has been parsed and
        // downloads counted.
        this.progressBar.setProgress(0);
        this.popupWindow.setContentView(loadingView);
        this.popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);

        new HttpPostTask(this.activity).fetchWordList(String.valueOf(110), ApiCodes.unitId, "0");

        // Preferences file "YSMJFiles" with mode 0; the key ends with the activity's extraFlag,
        // giving one entry per flag value, and apply writes asynchronously.
        SharedPreferences.Editor edit = RequestParams.getPreferences(this.activity, "YSMJFiles", 0);
        edit.putString("ItemStudied" + this.activity.extraFlag, "\u60a8\u5b66\u4e60\u4e86\u5b57\u6bcd " + ApiCodes.unitTitle);
        edit.apply();
    }

    @Override
    public final void onRequestResult(int action, String errorMsg, JSONArray result, String unitType) {
        JSONArray rows = result;
        if (action == 110) {
            // Counters and progress are reset for each reply, so a repeated reply does not add to
            // earlier totals.
            this.totalCount = 0;
            this.finishedCount = 0;
            this.progressBar.setProgress(0);
            if (rows != null) {
                this.wordItems = new ArrayList();
                int cnt = rows.length();
                int x = 0;
                while (true) {
                    int i = x;
                    if (i >= cnt) {
                        break;
                    }
                    JSONArray rec = rows.optJSONArray(i);
                    int id = rec.optInt(0, 0);
                    String name = rec.optString(1, "");
                    String text = rec.optString(2, "");
                    String phonetic = rec.optString(3, "");
                    String soundFile = rec.optString(4, "");
                    String readUrl1 = rec.optString(5, "");
                    String readFile = rec.optString(6, "");
                    String readUrl2 = rec.optString(7, "");
                    String imageFile = rec.optString(8, "");
                    String exampleText = rec.optString(9, "");
                    String exampleTrans = rec.optString(10, "");
                    String extraText = rec.optString(11, "");
                    String note = rec.optString(12, "");
                    String extra = rec.optString(13, "");
                    // Line breaks and carets become <br>, then doubled breaks collapse in one
                    // pass: "a\r\nb^^c" becomes "a<br>b<br><br>c", then "a<br>b<br>c".
                    String formattedText = text.replace("\r\n", "<br>").replace("^", "<br>").replace("<br><br>", "<br>");

                    BookData bookWord = new BookData();
                    bookWord.id = id;
                    bookWord.word = name;
                    bookWord.meaning = formattedText;
                    bookWord.phonetic = phonetic;
                    bookWord.audioFile = soundFile;
                    bookWord.audioFileAlt = readFile;
                    // Columns 8 to 13 are stored by position into these fields, and the phonetic
                    // text is stored a second time in extra.
                    bookWord.videoName = imageFile;
                    bookWord.videoUrl = exampleText;
                    bookWord.imageName = exampleTrans;
                    bookWord.imageUrl = extraText;
                    bookWord.videoId = note;
                    bookWord.sourceUrl = extra;
                    bookWord.extra = phonetic;

                    // download audio that is not yet in the local audio folder
                    if (!(readUrl1.length() <= 2 || this.audioFiles.contains(soundFile)) && isInsideAudioDir(soundFile)) {
                        // A download is queued only when the URL is longer than 2 characters, the
                        // name is not already known, and the name resolves inside the audio
                        // folder; the pair is source URL and target path.
                        String[] urlPathPair = new String[]{readUrl1, RequestParams.buildPath(new StringBuilder(), this.audioPath, soundFile)};
                        // Counted before the task starts, so the total is complete by the time
                        // setMax runs.
                        this.totalCount++;
                        new DownloadTask(0, new CallbackRouter(11, this)).executeOnExecutor(HttpPostTask.cachedExecutor, urlPathPair);
                        // Recording the name at once keeps a later row naming the same file from
                        // queuing it again.
                        this.audioFiles.add(soundFile);
                    }
                    // Same rule for the second audio pair: URL from column 7, file name from
                    // column 6.
                    if (!(readUrl2.length() <= 2 || this.audioFiles.contains(readFile)) && isInsideAudioDir(readFile)) {
                        this.totalCount++;
                        AsyncTask downloadTask = new DownloadTask(0, new CallbackRouter(11, this));
                        ExecutorService cachedExecutor = HttpPostTask.cachedExecutor;

                        String joinedPath = RequestParams.buildPath(new StringBuilder(), this.audioPath, readFile);
                        downloadTask.executeOnExecutor(cachedExecutor, new String[]{readUrl2, joinedPath});
                        this.audioFiles.add(readFile);
                    }
                    bookWord.position = this.wordItems.size();
                    this.wordItems.add(bookWord);
                    x = i + 1;
                }
            }
            // With nothing to download the maximum is 0.
            this.progressBar.setMax(this.totalCount);
            if (this.wordItems != null && this.wordItems.size() > 0) {
                MultiTypeListAdapter gridListAdapter = new MultiTypeListAdapter(this, this.wordItems, 0);
                this.wordAdapter = gridListAdapter;
                this.wordGrid.setAdapter(this.wordAdapter);
                this.wordGrid.setOnItemClickListener(new ItemClickRouter(2, this));
            } else {
                // With no words, a fixed status message replaces the unit title.
                this.titleView.setText("\u6570\u636e\u6574\u7406\u4e2d...");
            }
            // When every audio file is already local, both counters are 0, so the popup closes
            // right away.
            if (this.finishedCount >= this.totalCount) {
                PopupWindow popup = this.popupWindow;
                if (popup != null) {
                    popup.dismiss();
                    this.popupWindow = null;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." parts and links, so a name like "../x" lands outside the base
     * and returns false. Appending the separator stops a sibling folder whose name merely starts
     * with the base path from matching. An IOException also returns false, so that download is
     * skipped.
     */
    private boolean isInsideAudioDir(String fileName) {
        try {
            String base = new File(this.audioPath).getCanonicalPath();
            String target = new File(this.audioPath, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
