/*
 * Shows the user's word book as pages of 20 words, cached in
 * MainApp.adManager.currentUnit.m_wordlist. onViewCreated prepares the book's audio and image
 * folders, a MediaPlayer and the buttons, then calls loadWords. loadWords either cuts the current
 * page from the cache or shows a loading popup and posts a funcid 103 request. onRequestResult
 * turns the returned rows into BookData, appends them to the cache, queues audio downloads for
 * files not yet on disk, and renders the page through showWords. StudyingPage links the request,
 * the cache slice, the page arrows and openWord's index arithmetic.
 */
package com.nordetor.mjxqyy.danci;

import app.core.RequestParams;

import app.ads.TaggedPreparedListener;

import adapter.MediaCompletionHandler;
import adapter.MultiTypeListAdapter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import app.ads2.BookData;

import app.main.ActionDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

import app.wordbook.listener.ItemClickListener;
import app.wordbook.listener.WordWriteClickListener;
import app.wordbook.listener.AudioPlayClickListener;
import app.wordbook.listener.NextPageClickListener;
import app.wordbook.listener.PreviousPageClickListener;
import app.wordbook.listener.WordReadClickListener;
import app.wordbook.listener.WordBookStartListener;

public class WordBook extends BaseFragment {

    public LayoutInflater inflater;
    public ListView listView;
    /**
     * Both folders end with a separator, so file names are joined by plain concatenation, as in
     * audioDir + name.
     */
    public String audioDir, imageDir;
    public AudioPlayClickListener audioPlayListener = null;
    /**
     * Created in onViewCreated with its prepared and completion listeners; released and set to
     * null in onDestroyView.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * pendingCount counts downloads queued by downloadFile. Both counters are reset at the start
     * of each funcid 103 result, and the loading popup closes there only when loadedCount is not
     * below pendingCount.
     */
    public int loadedCount = 0, pendingCount = 0;
    public TextView titleView, prevPageView, nextPageView;
    public ProgressBar loadingBar;
    public MultiTypeListAdapter adapter;
    public ImageView imageView;
    /**
     * Names of files already in audioDir. A name is added as soon as its download is queued, so
     * the same file is not queued twice, even by later pages.
     */
    public ArrayList<String> audioFiles;

    @Override
    public final View onCreateView(LayoutInflater in, ViewGroup container, Bundle savedInstanceState) {
        inflater = in;
        pageKey = "WordBook";
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_wordbook, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releasing frees the player's native resources; nulling it keeps later null checks
        // accurate.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Dismissed so a loading popup still open from loadWords does not outlive the view it was
        // shown over.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);    // 要有
        activity.setTitles(MainApp.adManager.bookTitle, "单词本");
        audioDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        // Taken once per view creation; later checks use this list plus the names appended as
        // downloads are queued.
        audioFiles = CommonUtils.listFileNames(audioDir);
        imageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
        File img = new File(imageDir);
        // If the image folder cannot be created, setup stops here: the player, views and listeners
        // below stay unset and no words are loaded.
        if(!img.exists()){
            if(!img.mkdirs()) return;
        }
        audioPlayListener = new AudioPlayClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(21, this));
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(23, this));
        listView = rootView.findViewById(R.id.lvWords);
        titleView = rootView.findViewById(R.id.tvTitle);
        prevPageView = rootView.findViewById(R.id.tvPrepage);
        nextPageView = rootView.findViewById(R.id.tvNxtpage);
        titleView.setText("单词本");
        rootView.findViewById(R.id.btStudy).setOnClickListener(new WordBookStartListener(this));
        rootView.findViewById(R.id.btFollow).setOnClickListener(new WordReadClickListener(this));
        rootView.findViewById(R.id.btDictation).setOnClickListener(new WordWriteClickListener(this));
        // Must run after the views above are assigned, since both of its branches write to
        // titleView and the page arrows.
        loadWords();
    }

    /**
     * Starts the download on the shared cached executor with the URL and the full target path,
     * then increments pendingCount; onRequestResult uses that count as the progress bar's maximum.
     */
    public final void downloadFile(String url, String fname) {
        DownloadTask dtask = new DownloadTask(0, new ActionDispatcher(5, this));
        dtask.executeOnExecutor(HttpPostTask.cachedExecutor, url, fname);
        pendingCount++;
    }

    /**
     * Resolves both paths canonically and accepts the name only if it lands strictly inside
     * audioDir. For example, "a.mp3" passes, while "../x.mp3" resolves outside and fails. An empty
     * name resolves to the folder itself and fails, since base + separator is required. An
     * IOException also yields false, so that file is not downloaded.
     */
    private boolean isInAudioDir(String name) {
        try {
            String base = new File(audioDir).getCanonicalPath();
            String target = new File(audioDir + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An empty list shows the "no words added" message and hides both arrows. Otherwise the page
     * total comes from the server's wordcount, not the cache size. For example, a wordcount of 45
     * gives 3 pages: on page 3 only the previous arrow shows, and on page 1 only the next arrow
     * shows.
     */
    public final void showWords(ArrayList<BookData> list) {
        if (list.size() > 0) {
            adapter = new MultiTypeListAdapter(this, list, 4);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(this, 0));
            int sum = pageCount(MainApp.adManager.currentUnit.wordcount);
            titleView.setText(String.format(Locale.getDefault(), "单词本（%d/%d页）", MainApp.adManager.currentUnit.StudyingPage, sum));
            if (MainApp.adManager.currentUnit.StudyingPage < sum) {
                nextPageView.setVisibility(View.VISIBLE);
                nextPageView.setOnClickListener(new NextPageClickListener(this));
            } else {
                nextPageView.setVisibility(View.INVISIBLE);
            }
            if (MainApp.adManager.currentUnit.StudyingPage > 1) {
                prevPageView.setVisibility(View.VISIBLE);
                prevPageView.setOnClickListener(new PreviousPageClickListener(this));
            } else {
                prevPageView.setVisibility(View.INVISIBLE);
            }
        } else {
            titleView.setText("您尚未添加单词到单词本。");
            prevPageView.setVisibility(View.INVISIBLE);
            nextPageView.setVisibility(View.INVISIBLE);
        }
    }

    public final void loadWords() {
        // Fetches from the server when a reload is forced by wordListChanged, when nothing is cached
        // yet, or when the requested page lies beyond the cached words. Otherwise the page is cut
        // from the cache.
        if (MainApp.adManager.wordListChanged ||
                MainApp.adManager.currentUnit.m_wordlist == null ||
                MainApp.adManager.currentUnit.StudyingPage > pageCount(MainApp.adManager.currentUnit.m_wordlist.size())) {
            // A page past the cached words is fetched and appended; only a forced reload or a missing list starts over
            if (MainApp.adManager.wordListChanged || MainApp.adManager.currentUnit.m_wordlist == null) {
                // The old list is emptied before the reference is dropped, so any other holder of
                // the same list also sees it empty.
                if (MainApp.adManager.currentUnit.m_wordlist != null) {
                    MainApp.adManager.currentUnit.m_wordlist.clear();
                    MainApp.adManager.currentUnit.m_wordlist.trimToSize();
                    MainApp.adManager.currentUnit.m_wordlist = null;
                }
                MainApp.adManager.currentUnit.m_wordlist = new ArrayList<>();
                // A fresh list holds no earlier pages, so the fetch restarts at page 1.
                MainApp.adManager.currentUnit.StudyingPage = 1;
            }
            // Not focusable or touchable, so it takes no input; it stays centred over the window
            // until onRequestResult dismisses it.
            popupWindow = new PopupWindow();
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(false);
            View view = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            loadingBar = view.findViewById(R.id.pbLoading);
            loadingBar.setProgress(0);
            popupWindow.setContentView(view);
            popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            HttpPostTask task = new HttpPostTask(activity);
            // funcid 103 is the value onRequestResult checks. pagesize 20 matches the fixed 20
            // used by pageCount, the cache slice and openWord.
            HashMap<String, String> reqParams = RequestParams.newParams("funcid", String.valueOf(103), "pageindex", String.valueOf(MainApp.adManager.currentUnit.StudyingPage));
            reqParams.put("pagesize", String.valueOf(20));
            task.addCommonParams(reqParams);
            task.requestMode = 1;
            task.url = "https://api.example/v3/wordbook/getwordbook";
            task.executeOnExecutor(HttpPostTask.cachedExecutor);
        } else {
            if (MainApp.adManager.currentUnit.m_wordlist.size() == 0) {
                titleView.setText("您尚未添加单词到单词本。");
                prevPageView.setVisibility(View.INVISIBLE);
                nextPageView.setVisibility(View.INVISIBLE);
                return;
            }
            ArrayList<BookData> lstBook = new ArrayList<>();
            // Copies the current page's slice, capped by the cache size. For example, page 2 with
            // 35 cached words copies indexes 20 to 34.
            for (int i = (MainApp.adManager.currentUnit.StudyingPage - 1) * 20; i < Math.min(MainApp.adManager.currentUnit.StudyingPage * 20, MainApp.adManager.currentUnit.m_wordlist.size()); i++)
                lstBook.add((BookData) MainApp.adManager.currentUnit.m_wordlist.get(i));
            showWords(lstBook);
        }
    }

    /**
     * Ceiling division by 20. For example, 0 gives 0, 40 gives 2, and 41 gives 3.
     */
    public static int pageCount(int n) {
        int r;
        if (n == 0) return 0;
        if ((n % 20) == 0)
            r = n / 20;
        else
            r = (n / 20) + 1;
        return r;
    }

    @Override
    public final void onRequestResult(int funcid, String result, JSONArray valarray, String paramsObj) {
        // Only the word-book request is handled here; other funcids are ignored.
        if (funcid == 103) {
            // Reset so that the progress bar and the popup's closing reflect only the downloads
            // queued for this response.
            loadedCount = 0;
            pendingCount = 0;
            loadingBar.setProgress(0);
            ArrayList<BookData> listBook = new ArrayList<>();
            if (valarray != null) {
                // The response array is read as [pageIndex, pageSize, wordcount, nRows, rows],
                // with defaults when an entry is missing.
                int pageIndex = valarray.optInt(0, 0);
                int pageSize = valarray.optInt(1, 20);
                MainApp.adManager.currentUnit.wordcount = valarray.optInt(2, 0);
                int nRows = valarray.optInt(3, 0);
                JSONArray rows = valarray.optJSONArray(4);
                // Rows are taken only for the page currently requested, and only while the cache
                // lacks them. For example, with page 2, pageSize 20 and nRows 15, rows are
                // appended while the cache holds fewer than 35 words, so a repeated response for a
                // page already appended adds nothing.
                if (rows != null
                        && MainApp.adManager.currentUnit.wordcount > 0 && nRows > 0
                        && MainApp.adManager.currentUnit.StudyingPage == pageIndex
                        && MainApp.adManager.currentUnit.m_wordlist.size() < ((MainApp.adManager.currentUnit.StudyingPage - 1) * pageSize + nRows)) {
                    // Iterates over the actual rows array length, not nRows.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONArray elems = rows.optJSONArray(i);
                        int id = elems.optInt(0, 0);
                        String word = elems.optString(2, "");
                        String meaning = elems.optString(3, "");
                        String phonetic = elems.optString(4, "");
                        String audio2 = elems.optString(5, "");
                        String audioUrl2 = elems.optString(6, "");
                        String audio3 = elems.optString(7, "");
                        String audioUrl3 = elems.optString(8, "");
                        String pronunciation = elems.optString(9, "");
                        String partOfSpeech =  elems.optString(10, "");
                        String translation =  elems.optString(11, "");
                        String note =  elems.optString(12, "");
                        String cihou1 = elems.optString(15, "");
                        String cihou2 = elems.optString(16, "");
                        String cihou3 = elems.optString(17, "");
                        String sentpract = elems.optString(18, "");
                        String usage = elems.optString(19, "");
                        String phrase = elems.optString(20, "");
                        String phraseUrls = elems.optString(21, "");
                        String phraseRaw = elems.optString(22, "");
                        String sentence = elems.optString(23, "");
                        String sentenceUrls = elems.optString(24, "");
                        String sentenceRaw = elems.optString(25, "");
                        String sentenceTrans = elems.optString(26, "");
                        String sentenceTransUrl = elems.optString(27, "");
                        String apprev = elems.optString(28, "");
                        String video = elems.optString(29, "");
                        int level = elems.optInt(30, 0);
                        int gem = elems.optInt(31, 0);
                        String imgfile = elems.optString(32, "");
                        String relatedWords = elems.optString(36, "");
                        String g = elems.optString(37, "");
                        String p = elems.optString(38, "");
                        String n = elems.optString(39, "");
                        String e = elems.optString(40, "");

                        // Turns both "\r\n" and "^" into <br> and then collapses one doubled
                        // break. For example, "a\r\n^b" becomes "a<br><br>b" and then "a<br>b".
                        meaning = meaning.replace("\r\n","<br>").replace("^","<br>").replace("<br><br>", "<br>");
                        BookData book = new BookData();
                        book.id = id;
                        book.word = word;
                        book.meaning = meaning;
                        book.phonetic = phonetic;
                        book.altExamples = sentence;
                        book.altExampleAudios = sentenceUrls;
                        book.examples = usage;
                        book.exampleAudios = phrase;
                        book.spelling = phraseRaw;
                        book.fromBook = relatedWords;
                        book.audioFile = audio2;
                        book.audioFileAlt = audio3;
                        book.videoName = pronunciation;
                        book.videoUrl = partOfSpeech;
                        book.imageName = translation;
                        book.imageUrl = note;
                        //判断音频是否存在
                        if (audioUrl2.length() > 2 && !audioFiles.contains(audio2) && isInAudioDir(audio2)) {
                            downloadFile(audioUrl2, audioDir + audio2);
                            audioFiles.add(audio2);
                        }
                        if (audioUrl3.length() > 2 && !audioFiles.contains(audio3) && isInAudioDir(audio3)) {
                            downloadFile(audioUrl3, audioDir + audio3);
                            audioFiles.add(audio3);
                        }
                        // phrase holds "##"-separated file names and phraseUrls holds the matching
                        // URLs, paired by position. Extra entries on the longer side are ignored;
                        // for example, "a.mp3##b.mp3" with one URL queues only a.mp3.
                        if (phrase != null && phrase.trim().length() > 0 && phraseUrls != null && phraseUrls.trim().length() > 0) {
                            String [] txt = phrase.split("##");
                            String [] aud = phraseUrls.split("##");
                            for (int j = 0; j < Math.min(aud.length, txt.length); j++) {
                                if (aud[j].length() > 2 && !audioFiles.contains(txt[j]) && isInAudioDir(txt[j])) {
                                    downloadFile(aud[j], audioDir + txt[j]);
                                    audioFiles.add(txt[j]);
                                }
                            }
                        }
                        // In this pair the file names come from sentenceUrls and the URLs from
                        // sentenceRaw, again paired by position, with extra entries ignored.
                        if (sentenceUrls != null && sentenceUrls.trim().length() > 0 && sentenceRaw != null && sentenceRaw.trim().length() > 0) {
                            String [] txt = sentenceUrls.split("##");
                            String [] aud = sentenceRaw.split("##");
                            for (int j = 0; j < Math.min(aud.length, txt.length); j++) {
                                if (aud[j].length() > 2 && !audioFiles.contains(txt[j]) && isInAudioDir(txt[j])) {
                                    downloadFile(aud[j], audioDir + txt[j]);
                                    audioFiles.add(txt[j]);
                                }
                            }
                        }
                        // Appending in row order keeps a word's cache index equal to (page − 1) ×
                        // 20 + row when pages arrive in order, which the cache slice and openWord
                        // rely on.
                        MainApp.adManager.currentUnit.m_wordlist.add(book);
                        listBook.add(book);
                    }
                }
            }
            // Cleared even when the rows were rejected, so the next loadWords may serve from the
            // cache.
            MainApp.adManager.wordListChanged = false;
            // Shows only the rows from this response; if none were accepted, the "no words added"
            // message appears.
            showWords(listBook);
            loadingBar.setMax(pendingCount);
            // When no downloads were queued, 0 ≥ 0 closes the popup at once; otherwise it stays
            // open here.
            if(loadedCount >= pendingCount && popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Maps row i of the shown page to its cache index before opening the word screen. For example,
     * page 3, row 4 gives index 44.
     */
    public static void openWord(WordBook parent, int i) {
        parent.activity.beforeBackNavigation();
        MainApp.adManager.currentUnit.StudyingIndex = (MainApp.adManager.currentUnit.StudyingPage - 1) * 20 + i;
        parent.activity.navController.navigate(R.id.id_wordmain);
    }


}
