/*
 * Shows the pages of the current book unit as a grid. On the first visit to a unit, it builds the
 * unit's page list from two server requests while a loading popup is shown. The page reply fills
 * MainApp.adManager.currentUnit.m_pagelist, which the grid adapter already holds, and starts image
 * downloads for pages not yet on disk; the audio reply starts MP3 downloads the same way. Each
 * reply sets its done flag only when all its files are already present, and the popup is dismissed
 * by whichever reply sets its flag while the other's is already set.
 */
package com.nordetor.mjxqyy.diandu;

import adapter.ItemClickRouter;
import adapter.MultiTypeListAdapter;
import app.ads2.StatementArgs;
import app.core.RequestParams;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class dianduPagesFragment extends BaseFragment {
    public MultiTypeListAdapter adapter;
    public AutoRowHeightGridView gridView;
    public LayoutInflater layoutInflater;
    public ProgressBar progressBar;
    public String pageDir;
    /**
     * Progress counters: the total from each reply and how many of those files are already in
     * place. The bar's maximum is the sum of both totals.
     */
    public int pageCount;
    public int pagesLoaded;
    public int audioCount;
    public int audioLoaded;
    public boolean imagesDone;
    public boolean audioDone;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        this.layoutInflater = inflater;
        this.pageKey = "DianDuPage";
        return inflater.inflate(R.layout.fragment_diandupages, viewgroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The popup is shown on the activity's decor view, not in this fragment's layout, so it
        // must be dismissed here or it stays on screen after the view is gone.
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without a current unit there is nothing to show, so it navigates back to the diandu
        // screen.
        if (MainApp.adManager.currentUnit == null) {
            this.activity.navController.navigate(R.id.id_diandu);
            return;
        }
        this.activity.setTitles("课本点读", MainApp.adManager.currentUnit.unitname);
        this.gridView = (AutoRowHeightGridView) this.rootView.findViewById(R.id.gvPage);
        this.pageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/pages");
        File file = new File(this.pageDir);
        // If the pages directory can neither be found nor created, no adapter is set and the grid
        // stays empty.
        if (file.exists() || file.mkdirs()) {
            ArrayList<StatementArgs> pageList = MainApp.adManager.currentUnit.m_pagelist;
            // Only a unit whose page list is missing or empty is fetched; a filled list is shown
            // at once without any request.
            if (pageList == null || pageList.size() == 0) {
                // A fresh list is installed before the requests so the adapter below can bind to
                // it and onRequestResult can append to it.
                MainApp.adManager.currentUnit.m_pagelist = new ArrayList<>();
                this.popupWindow = new PopupWindow();
                this.popupWindow.setHeight(-2);
                this.popupWindow.setWidth(-2);
                this.popupWindow.setFocusable(false);
                this.popupWindow.setOutsideTouchable(false);
                this.popupWindow.setTouchable(false);
                View loadingView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
                this.progressBar = (ProgressBar) loadingView.findViewById(R.id.pbLoading);
                this.progressBar.setProgress(0);
                this.popupWindow.setContentView(loadingView);
                this.popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);
                // Both flags are cleared so neither reply can close the popup until the other has
                // also finished.
                this.imagesDone = false;
                this.audioDone = false;
                // 请求书本页图片
                HttpPostTask apiTask = new HttpPostTask(this.activity);
                String funcid = String.valueOf(153);
                String unitid = String.valueOf(MainApp.adManager.currentUnit._id);
                HashMap params = RequestParams.newParams("funcid", funcid);
                RequestParams.putParams(MainApp.adManager.bookId, params, "bookid", "unitid", unitid);
                apiTask.addCommonParams(params);
                apiTask.requestMode = 1;
                apiTask.url = "https://api.appserver.example/v3/bookdata/unitpages";
                // Both requests run on the shared cached executor, so the page and audio replies
                // can arrive in either order.
                apiTask.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
                // 请求书本页音频
                HttpPostTask apiTask2 = new HttpPostTask(this.activity);
                String funcid2 = String.valueOf(154);
                String unitid2 = String.valueOf(MainApp.adManager.currentUnit._id);
                HashMap params2 = RequestParams.newParams("funcid", funcid2);
                RequestParams.putParams(MainApp.adManager.bookId, params2, "bookid", "unitid", unitid2);
                apiTask2.addCommonParams(params2);
                apiTask2.requestMode = 1;
                apiTask2.url = "https://api.appserver.example/v3/bookdata/unitmp3";
                apiTask2.executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
            }
            this.adapter = new MultiTypeListAdapter(this, MainApp.adManager.currentUnit.m_pagelist, 1);
            this.gridView.setAdapter(this.adapter);
            this.gridView.setOnItemClickListener(new ItemClickRouter(5, this));
        }
    }

    /**
     * Resolves both paths canonically and checks that path lies below dir. For example, dir
     * /a/pages with path /a/pages/../x.png resolves to /a/x.png and gives false. Dir itself, or an
     * I/O error, also gives false.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onRequestResult(int funcId, String jsonData, JSONArray items, String imageUrls) {
        int i = 0;
        // Page reply: each item is a JSON array holding an id, a number stored as pageNo, a file
        // name, a URL, a number stored as done, and an array of word areas.
        if (funcId == 153) {
            if (items != null) {
                // The max is recomputed with whatever audioCount is known so far. The audio reply
                // recomputes it again, so the bar ends up with both totals whichever reply comes
                // first.
                this.pagesLoaded = 0;
                this.pageCount = items.length();
                this.progressBar.setMax(this.pageCount + this.audioCount);
                int i2 = 0;
                while (true) {
                    if (i2 >= this.pageCount) {
                        break;
                    }
                    JSONArray pageData = items.optJSONArray(i2);
                    int pageId = pageData.optInt(0, -1);
                    // A missing or -1 id stops loading: a message is shown, the popup is closed
                    // and the app navigates home. Pages already appended stay in the list.
                    if (pageId == -1) {
                        Toast.makeText(this.activity, "读取点读信息出错，请检查您是否已购买本书。", Toast.LENGTH_SHORT).show();
                        if (this.popupWindow != null) {
                            this.popupWindow.dismiss();
                            this.popupWindow = null;
                        }
                        this.activity.navController.navigate(R.id.id_home);
                        return;
                    }
                    int pageType = pageData.optInt(1);
                    String fileName = pageData.optString(2, "");
                    String url = pageData.optString(3, "");
                    int duration = pageData.optInt(4, 0);
                    StatementArgs statementArgs = new StatementArgs();
                    statementArgs.areas = null;
                    statementArgs.id = pageId;
                    statementArgs.pageNo = pageType;
                    statementArgs.fileName = fileName;
                    statementArgs.url = url;
                    statementArgs.done = duration;
                    String desFile = this.pageDir + "/" + fileName;
                    File file = new File(desFile);
                    // A name that resolves outside the pages directory is not downloaded but is
                    // still counted, so the count can still reach pageCount.
                    if (!isInsideDir(this.pageDir, desFile)) {
                        this.pagesLoaded++;
                    } else if (file.exists() && file.isFile() && file.length() > 0) {
                        this.pagesLoaded++;
                    } else {
                        new ImageLoadTask(new PageLoadListener(this)).executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{url, desFile});
                    }
                    JSONArray wordsArray = pageData.optJSONArray(5);
                    int wordCount = wordsArray.length();
                    // Each area becomes a 16-slot array. Slots 0 to 8 copy the JSON fields, 9 to
                    // 13 start at 0, 14 holds the int from field 9, and 15 holds the string from
                    // field 10, defaulting to field 7. TrackGestureListener reads slots 9 to 12 as
                    // bounds and slot 14 in mode 10.
                    Object[] words = new Object[wordCount];
                    for (int i3 = 0; i3 < wordCount; i3++) {
                        JSONArray word = wordsArray.optJSONArray(i3);
                        Double v0 = word.optDouble(0, 0.0);
                        Double v1 = word.optDouble(1, 0.0);
                        String v2 = word.optString(2, "");
                        Double v3 = word.optDouble(3, 0.0);
                        Double v4 = word.optDouble(4, 0.0);
                        Double v5 = word.optDouble(5, 0.0);
                        Double v6 = word.optDouble(6, 0.0);
                        String v7 = word.optString(7, "");
                        String v8 = word.optString(8, "");
                        int v9 = word.optInt(9, 0);
                        String v10 = word.optString(10, v7);
                        words[i3] = new Object[]{v0, v1, v2, v3, v4, v5, v6, v7, v8, 0, 0, 0, 0, 0, v9, v10};
                    }
                    statementArgs.areas = words;
                    MainApp.adManager.currentUnit.m_pagelist.add(statementArgs);
                    i2++;
                }
                // Only when every page was already present does this reply refresh the grid and
                // set imagesDone; with downloads pending it leaves both unchanged.
                if (this.pagesLoaded >= this.pageCount) {
                    this.adapter.notifyDataSetChanged();
                    this.imagesDone = true;
                    if (this.audioDone && this.popupWindow != null) {
                        this.popupWindow.dismiss();
                        this.popupWindow = null;
                    }
                }
            }
        } else if (funcId == 154 && items != null) {
            this.audioCount = items.length();
            this.audioLoaded = 0;
            this.progressBar.setMax(this.pageCount + this.audioCount);
            String mp3Dir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/mp3");
            File mp3Files = new File(mp3Dir);
            // If the mp3 directory cannot be created, nothing in this reply is counted or
            // downloaded and audioDone stays false.
            if (mp3Files.exists() || mp3Files.mkdirs()) {
                while (true) {
                    if (i >= this.audioCount) {
                        break;
                    }
                    JSONArray audioData = items.optJSONArray(i);
                    String fileName2 = audioData.optString(0, "");
                    String url2 = audioData.optString(1, "");
                    // A "-1" name ends the audio list; the files before it are all that is expected.
                    if (fileName2.equals("-1")) {
                        // For example, items a, b, "-1", c give an audioCount of 2, and c is never
                        // downloaded.
                        this.audioCount = i;
                        break;
                    }
                    String desFile2 = mp3Dir + "/" + fileName2;
                    File file2 = new File(desFile2);
                    // As with pages, names outside the directory are counted without downloading,
                    // and missing files are fetched by a DownloadTask.
                    if (!isInsideDir(mp3Dir, desFile2)) {
                        this.audioLoaded++;
                    } else if (file2.exists() && file2.isFile() && file2.length() > 0) {
                        this.audioLoaded++;
                    } else {
                        new DownloadTask(0, new PageLoadListener(this)).executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{url2, desFile2});
                    }
                    i++;
                }
                // As with images, audioDone is set only if nothing had to be downloaded, and the
                // popup closes only if imagesDone is already set.
                if (this.audioLoaded >= this.audioCount) {
                    this.audioDone = true;
                    if (this.imagesDone && this.popupWindow != null) {
                        this.popupWindow.dismiss();
                        this.popupWindow = null;
                    }
                }
            }
        }
    }
}
