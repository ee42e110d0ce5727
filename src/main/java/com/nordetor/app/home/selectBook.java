/*
 * Shows a textbook picker: category tabs above a grid of books. After the view is created, it
 * makes a cache folder, requests the book types (funcid 61) and sets up the grid with 3 or 4
 * columns by screen class. onRequestResult turns a 61 answer into tabs, each tagged with its
 * CategoryGroup. It turns a 62 answer into BookInfo rows for the grid, but only when the answer's
 * apiUrl equals pendingFuncId.
 */
package com.nordetor.app.home;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import app.core.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class selectBook extends BaseFragment {
    /**
     * BookInfo rows backing bookAdapter; they are cleared and refilled on each matching 62 result.
     */
    public ArrayList books;

    public FunctionAdapter bookAdapter;

    /**
     * CategoryGroup list built from the 61 result, one group for each run of rows sharing a book
     * name.
     */
    public ArrayList categories;
    public String cacheDir;
    public LinearLayout baseLayout;

    public TabLayout titleTabs;

    public LayoutInflater inflater;

    /**
     * Must be set before a 62 result arrives; results whose apiUrl differs from it are ignored as
     * stale.
     */
    public String pendingFuncId;

    /**
     * screenSizeClass is 2 for large, TV, watch, 600dp-wide or 7-inch-plus screens and 3 for
     * smaller phones; itemSize is the derived cell height.
     */
    public int itemSize, screenSizeClass;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pageKey = "SelectBook";
        return inflater.inflate(R.layout.fragment_selectbook, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView books;
        activity.setTitles(MainApp.adManager.bookTitle,"选择课本");
        baseLayout = (LinearLayout)rootView.findViewById(R.id.llBase);
        titleTabs = (TabLayout)rootView.findViewById(R.id.tlTitle);
        books = (GridView)rootView.findViewById(R.id.gvBooks);

        titleTabs.addOnTabSelectedListener(new TabSelectListener(2, this));

        Paint localPaint = new Paint();
        localPaint.setTextSize(activity.getResources().getDisplayMetrics().scaledDensity * 14.0F + 0.5F);
        localPaint.getFontMetrics();

        // Folder "/app/" under the app files path. All the setup below runs only if it exists or
        // can be made; otherwise no request is sent and the grid gets no adapter.
        cacheDir = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/app/");

        File dir = new File(cacheDir);

        if(dir.exists() || dir.mkdirs()) {

            categories = new ArrayList();
            HashMap hashMap = new HashMap();
            HttpPostTask task = new HttpPostTask(activity);
            // The request carries funcid 61, market "A" and the common parameters; its answer
            // comes back to onRequestResult with request code 61.
            hashMap.put("funcid", String.valueOf(61));
            hashMap.put("marketid", "A");
            task.addCommonParams(hashMap);
            task.requestMode = 1;
            task.url = "https://app.provider.example/v3/bookdata/getbooktype";
            task.executeOnExecutor(task.cachedExecutor, new String[0]);
            this.books = new ArrayList();
            bookAdapter = new FunctionAdapter(this, 1);
            books.setAdapter(bookAdapter);
            books.setOnItemClickListener(new BookClickListener(this));
            Context mContext = MainApp.instance;

            // Small screens (phones) get three columns, everything else four
            boolean flag = true;
            // screenLayout size values below 3 are small and normal; large and xlarge screens go
            // straight to class 2.
            if ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < 3) {
                UiModeManager uiModeManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                        || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_WATCH
                        || mContext.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    screenSizeClass = 2;
                } else {
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    float inchWidth = (float) metrics.widthPixels / metrics.xdpi;
                    float inchHeight = (float) metrics.heightPixels / metrics.ydpi;
                    // Diagonal in inches from pixels and dpi. With 1080 by 2340 pixels at 420 dpi:
                    // 2.57 and 5.57 inches give about 6.14, under 7, so three columns.
                    double screenInches = Math.sqrt(inchWidth * inchWidth + inchHeight * inchHeight);
                    if (screenInches >= 7.0D) {
                        screenSizeClass = 2;
                    } else {
                        flag = false;
                        screenSizeClass = 3;
                    }
                }
            } else {
                screenSizeClass = 2;
            }
            if (flag) {
                // MainApp.screenWidth minus 16dp is split among the columns, less 4dp, then
                // scaled by 1.414. With 1080, 48 and 12: (1080-48)/4 = 258, minus 12 is 246, times
                // 1.414 is about 347.
                this.itemSize = (int) (((double) ((MainApp.screenWidth - CommonUtils.dpToPx(MainApp.instance, 16.0F)) / 4 - CommonUtils.dpToPx(MainApp.instance, 4.0F)) * 1.414D));
                books.setNumColumns(4);
                return;
            }

            // Integer division comes before the subtraction. With 1080, 48 and 12: (1080-48)/3 =
            // 344, minus 12 is 332, times 1.414 is 469.
            this.itemSize = (int) (((double) ((MainApp.screenWidth - CommonUtils.dpToPx(MainApp.instance, 16.0F)) / 3 - CommonUtils.dpToPx(MainApp.instance, 4.0F)) * 1.414D));
            books.setNumColumns(3);
        }
    }

    @Override
    public final void onRequestResult(int requestCode, String apiUrl, JSONArray datas, String errMsg) {
        int i;
        int i2;
        BookInfo obj;
        TabLayout.Tab currentTab;
        String lastBook;
        TabLayout.Tab learningTab = null;

        // Each row is an array of [book, section]. A new group starts whenever the book name
        // differs from the previous row, so only adjacent rows merge. Rows with an empty name are
        // skipped. For example, ["A","1"], ["A","2"], ["B","1"] make two groups.
        if (requestCode == 61){
            categories.clear();

            if(datas != null){
                CategoryGroup books = null;
                lastBook = "";
                for(i=0; i<datas.length(); i++){
                    JSONArray array = datas.optJSONArray(i);
                    String book = array.optString(0, "");
                    String section = array.optString(1, "");

                    if (book.length() > 0) {
                        if (!book.equals(lastBook)) {
                            books = new CategoryGroup();
                            books.books = new ArrayList();
                            books.title = book;
                            categories.add(books);
                        }
                        books.books.add(section);
                        lastBook = book;
                    }
                }
            }

            if(categories != null){
                for(Object element : categories) {
                    CategoryGroup type = (CategoryGroup)element;
                    currentTab = titleTabs.newTab();

                    currentTab.setText(type.title);
                    currentTab.setTag(type);
                    // Only the first tab added is selected at once; the rest are added unselected.
                    titleTabs.addTab(currentTab, titleTabs.getTabCount() == 0);

                    TabLayout.Tab tabVal = learningTab;
                    // A later category whose title has "学前" replaces an earlier match, so the last
                    // such tab is selected after all tabs are added, overriding the first.
                    if(type.title.contains("学前")){
                        tabVal = currentTab;
                    }
                    learningTab = tabVal;
                }

                if(learningTab != null){
                    learningTab.select();
                }
            }

        }else if (requestCode == 62){
            // A reply for an older selection is dropped, so the grid shows only the book set last
            // asked for.
            if(pendingFuncId.equals(apiUrl)){
                this.books.clear();
                this.books.trimToSize();
                if(datas != null){
                    for(i2 = 0; i2 < datas.length(); i2++) {
                        obj = new BookInfo();
                        obj.code = 0;
                        obj.word = "";
                        obj.pronunciation = "";
                        obj.partOfSpeech = "";
                        obj.example = "";
                        obj.translation = "";
                        obj.frequency = -1;

                        JSONArray array = datas.optJSONArray(i2);

                        // Columns map in order: 0 code, 1 word, 2 pronunciation, 3 part of speech,
                        // 4 example, 5 translation, 6 frequency. Missing values fall back to 0,
                        // empty strings and -1.
                        obj.code = array.optInt(0, 0);
                        obj.word = array.optString(1, "");
                        obj.pronunciation = array.optString(2, "");
                        obj.partOfSpeech = array.optString(3, "");
                        obj.example = array.optString(4, "");
                        obj.translation = array.optString(5, "");
                        obj.frequency = array.optInt(6, -1);

                        this.books.add(obj);
                    }
                }

                // Called even when datas is null, so the grid is emptied in that case.
                this.bookAdapter.notifyDataSetChanged();  //刷新数据显示
            }
        }
    }
}
