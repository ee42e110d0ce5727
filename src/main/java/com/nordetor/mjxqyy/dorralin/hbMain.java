/*
 * Shows a picture book as swipeable pages in a ViewPager. On the first view creation it makes
 * image and recording folders, then asks the server for the pages with request code 135 and type
 * "hb". onRequestResult turns each JSON row into a ChapterGroup holding SettingsRecord items,
 * inflates one page view per group, and attaches a BookPagerAdapter and a PageChangeListener. When
 * the view is re-created while the page lists are still held, the pager is rebuilt from those
 * lists at ApiCodes.savedPage without a new request. onDestroyView writes currentPage back to
 * ApiCodes.savedPage and releases the word adapter of that page.
 */
package com.nordetor.mjxqyy.dorralin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.PageChangeListener;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import app.ads2.ChapterGroup;
import app.ads2.SettingsRecord;
import app.dorralin.ui.DorralinMainListListener;
import app.dorralin.ui.BookHomeNavListener;
import app.dorralin.ui.WordListAdapter;
import app.dorralin.ui.BookPagerAdapter;
import app.dispatch.TaskRunner;
import app.core.RequestParams;
import appstate.ApiCodes;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class hbMain extends BaseFragment {

    /**
     * Holds one ChapterGroup per response row; it stays null until the first non-null response,
     * and onViewCreated uses that to choose between fetching and restoring.
     */
    public ArrayList bookPages;  // Stores the pages of the storybook
    /**
     * Parallel to bookPages: the view at index i is tagged with the group at index i, and the list
     * is handed to BookPagerAdapter.
     */
    public ArrayList pageViews;  // Stores UI views for each page
    public String imageDir;      // Directory path to store book images
    public String recordDir;     // Directory path to store recordings
    public TextView titleView;   // Displays the current page title
    public ViewPager viewPager;  // Allows swiping through pages
    /**
     * Set from ApiCodes.savedPage when restoring and saved back in onDestroyView, where it is only
     * used as an index if it lies inside bookPages.
     */
    public int currentPage;      // Keeps track of the active page

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "HBMain";
        return inflater.inflate(R.layout.fragment_hbmain,container,false);
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Set header text
        activity.setTitles("绘本故事", ApiCodes.category);

        // Initialize UI references
        titleView = rootView.findViewById(R.id.tvTitle);
        viewPager =          rootView.findViewById(R.id.vpHBMain);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new BookHomeNavListener(this));
        rootView.findViewById(R.id.llMenu).setOnClickListener(new DorralinMainListListener(this));

        // Both lists are created together in onRequestResult, so they are null only before the
        // first response; a fragment kept across view recreation takes the else branch and reuses
        // its data.
        if(bookPages == null ||  pageViews == null) {


            // Setup directory paths for storing images and records
            imageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book").append(MainApp.adManager.bookId).append("/"), ApiCodes.bookId, "/img/");
            File imageFolder = new File(imageDir);
            if (!imageFolder.exists()) {
                // If a folder cannot be created the method returns before the request is sent, so
                // the pager stays empty.
                if (!imageFolder.mkdirs())
                    return;
            }

            // Directory for recordings
            recordDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book").append(MainApp.adManager.bookId).append("/"), ApiCodes.bookId, "/hbrecord/");
            File recordFolder = new File(recordDir);
            if (!recordFolder.exists()) {
                if (!recordFolder.mkdirs())
                    return;
            }

            // Request the book's pages from the server
            HttpPostTask httpPostTask = new HttpPostTask(activity);

            // The request code 135 must match the check in onRequestResult; the type "hb"
            // distinguishes this request from the "wd" request sent by the word list.
            httpPostTask.fetchHbWords(String.valueOf(135), String.valueOf(ApiCodes.bookId), "hb");
        }
        else{
            // A previous response with no rows leaves the pager without an adapter.
            if(bookPages.size()<=0)
                return;

            ChapterGroup page = (ChapterGroup) bookPages.get(0);
            // The title is the first page's groupName plus the page count, e.g. a name "Cat" with
            // 12 pages gives "Cat/12".
            String tt = page.groupName + "/" + bookPages.size();
            titleView.setText(tt);

            BookPagerAdapter pagerAdapter = new BookPagerAdapter(this, pageViews);
            viewPager.setAdapter(pagerAdapter);

            PageChangeListener listener = new PageChangeListener( 2 , this);
            viewPager.addOnPageChangeListener(listener);

            // Math.max turns a negative saved index such as -1 into 0, and the listener is moved
            // to that page.
            currentPage = Math.max(ApiCodes.savedPage,0);
            listener.setPage(currentPage);

            // Posting queues the TaskRunner with code 20 behind the adapter and listener setup
            // above, so it runs on a later pass of the main thread.
            viewPager.post(new TaskRunner( 20, this));

        }

    }

    /**
     * Called with the server response containing the raw page data.
     * Parses the pages and their sentences, and initializes the page views.
     */
    @Override
    public final void onRequestResult(int reqcode, String pkgname, JSONArray pkginf, String extra) {


        // Only reply code 135 is handled; a null pkginf leaves both lists as they were and shows
        // nothing.
        if (reqcode != 135) return;
        if (pkginf != null) {

            // Fresh lists replace any earlier ones, so a repeated response rebuilds every page
            // from scratch.
            bookPages = new ArrayList<>();
            pageViews = new ArrayList<>();

            for (int i = 0; i < pkginf.length(); i++) {
                JSONArray jsonEntry = pkginf.optJSONArray(i);
                // Each row is an array read by column index; missing columns fall back to 0 or "".
                int bookId = jsonEntry.optInt(0, 0);
                int chapterId = jsonEntry.optInt(1, 0);
                int unitId = jsonEntry.optInt(2, 0);
                String title = jsonEntry.optString(3, "");
                String _title_ = jsonEntry.optString(4, "");
                String mean = jsonEntry.optString(5, "");
                String words = jsonEntry.optString(8, "");
                String meaning = jsonEntry.optString(9, "");
                String pros = jsonEntry.optString(10, "");
                String _sound = jsonEntry.optString(12, "");
                String example = jsonEntry.optString(13, "");

                ChapterGroup groupPage = new ChapterGroup();
                groupPage.expanded = false;
                groupPage.groupName = String.valueOf(bookId);

                groupPage.groupName = String.valueOf(chapterId);
                groupPage.groupName = String.valueOf(unitId);

                // Only this last assignment stays, so groupName ends up as column 4, the text
                // shown in the title bar.
                groupPage.groupName = _title_;

                // groupId takes column 8 and summary takes column 12.
                groupPage.groupId = words;
                groupPage.summary = _sound;

                ArrayList chR = new ArrayList();

                // Column 9 holds one line per word, separated by CRLF; columns 10 and 13 hold
                // per-word pronunciations and meanings separated by "##", matched to the words by
                // index.
                String[] words_ = meaning.split("\r\n");
                String[] prons_ = pros.split("##");
                String[] meanings = example.split("##");

                for (int ii = 0; ii < words_.length; ii++) {
                    String word = words_[ii];
                    String pron = "";
                    // A missing entry or one of three characters or fewer gives "", e.g. with 4
                    // lines but 2 pronunciation entries, words 3 and 4 get no pronunciation.
                    if (ii < prons_.length && prons_[ii].length() > 3) pron = prons_[ii];
                    String mmng = "";
                    if (ii < meanings.length && meanings[ii].length() > 3) mmng = meanings[ii];
                    // A line "abc##xyz" yields head "abc" and remainder "xyz"; a line without "##"
                    // becomes the head alone with an empty remainder.
                    int indx = word.indexOf("##");
                    String ehw;
                    if (indx >= 0) {
                        ehw = word.substring(0, indx);
                        word = word.substring(indx + 2);
                    } else {
                        ehw = word;
                        word = "";
                    }

                    SettingsRecord wr = new SettingsRecord();

                    // name holds the head, value the meaning from column 13, desc the remainder of
                    // the line, and group the pronunciation from column 10.
                    wr.name = ehw;
                    wr.value = mmng;
                    wr.desc = word;

                    wr.group = pron;

                    // Every record starts with sort 0 and all of its flags false.
                    wr.sort = 0;
                    wr.enabled = false;
                    wr.editable = false;
                    wr.required = false;
                    wr.visible = false;

                    chR.add(wr);
                }

                groupPage.items = chR;

                bookPages.add(groupPage);

                // One view is inflated per page with no parent; the tag links the view to its page
                // data.
                View pageView =  getLayoutInflater().inflate(R.layout.item_hbpage,null);

                pageView.setTag(groupPage );

                pageViews.add(pageView);

            }
            if(bookPages.size()>0){

              ChapterGroup page = (ChapterGroup) bookPages.get(0);
              String tt =  page.groupName + "/"+ bookPages.size();
              titleView.setText( tt);

                BookPagerAdapter pagerAdapter = new BookPagerAdapter(this, pageViews);
                viewPager.setAdapter(pagerAdapter);

                PageChangeListener listener=     new PageChangeListener( 2 , this);
                viewPager.addOnPageChangeListener(listener);

                // A fresh load always starts at the first page, unlike the restore branch, which
                // uses ApiCodes.savedPage.
                listener.setPage(0);

                    // playCurrent is called only when the first page already has a word adapter set; it
                    // may still be null here.
                    ChapterGroup grp = (ChapterGroup) bookPages.get(0);
                    if(grp!=null) {

                        WordListAdapter wordAdpt = grp.adapter;

                        if (wordAdpt != null)
                            wordAdpt.playCurrent();

                    }

            }else{
                // Reached when the response is an array with no rows.
                Toast.makeText(activity,"内容整理中...",Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Save currently active page so the user can resume later
        ApiCodes.savedPage = currentPage;
        // The bounds and null checks skip the cleanup when no pages were loaded or the saved index
        // lies outside the list.
        if(currentPage>=0 && bookPages != null && currentPage < bookPages.size()) {
            ChapterGroup grp = (ChapterGroup) bookPages.get(currentPage);
            if(grp!=null) {
                // Only the page being viewed is marked expanded and has its word adapter released;
                // other pages' adapters are left untouched.
                grp.expanded = true;


                WordListAdapter wordAdpt = grp.adapter;

                if (wordAdpt != null)
                    wordAdpt.release();

            }
        }

    }

}
