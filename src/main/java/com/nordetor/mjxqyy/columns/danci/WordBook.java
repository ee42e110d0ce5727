/*
 * Shows the current book's saved words as a paged list of 20 per page, either fetched from a
 * server or sliced from a word list cached on the current unit. refreshPage picks between the two.
 * A server reply reaches onResponse, which parses each word row into WordData, appends it to the
 * cached list, queues audio downloads and passes the page to showWords. showWords builds a
 * WordAdapter and sets the title and the page buttons. A popup with a progress bar stays up until
 * all queued downloads have completed, and while it exists row clicks are ignored. State is shared
 * through MainApp.currentBook's current unit (word list, page, word count, studying index) and
 * through this fragment's download counters. Tapping a row or a study button sets the studying
 * index and then navigates to another screen.
 */
package com.nordetor.mjxqyy.columns.danci;

import app.shared.core.common.BaseFragment;
import app.shared.core.common.DownloadTask;
import app.shared.core.common.HttpTask;
import app.shared.core.common.ImageLoadTask;
import app.shared.core.data.file.FileUtils;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class WordBook extends BaseFragment {
    public static final int ZERO_INDEX =0;
    public MediaPlayer mediaPlayer;
    public LayoutInflater inflater;
    public TextView titleView;
    public TextView prevPageView;
    public TextView nextPageView;
    /**
     * Names of audio files already on disk or already queued for download. onResponse checks it so
     * that a file shared by several words is fetched only once.
     */
    public List<String> downloadedNames;
    /**
     * Counts downloads queued since the last server reply; the DownloadTask callbacks compare
     * finishedDownloads against it to decide when to close the popup.
     */
    public  int totalDownloads;
    public  int finishedDownloads;
    public  ProgressBar progressBar;
    /**
     * Icon of the row whose audio was started last; the player's prepared and completion listeners
     * update it.
     */
    public  ImageView playingIcon;
    public  WordAdapter wordAdapter;
    public String audioDir;
    public String imageDir;
    public ListView wordListView;
    public AudioClickListener audioClickListener;

    public class PrevPageListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // StudyingPage is decremented before the comparison, so the page changes even when no
            // refresh follows.
            if(--MainApp.currentBook.m_CurrentUnit.StudyingPage>ZERO_INDEX) {
                refreshPage();
            }
        }
    }

    public class NextPageListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            BookInfo.UnitInfo unit = MainApp.currentBook.m_CurrentUnit;
            int page = ++unit.StudyingPage;
            // The limit comes from the server-reported wordcount, not from the size of the cached
            // list. For example, 41 words gives pageCount 3, so page 3 still refreshes.
            if(page <= pageCount(unit.wordcount, 20)) {
                refreshPage();
            }
        }
    }

    /**
     * Turns a row position on the visible page into an absolute index in the unit's word list. On
     * page 3, row 4 gives (3 - 1) * 20 + 4 = 44. The host is collapsed before navigating, and the
     * word screen reads StudyingIndex to know which word to open.
     */
    public static void openWord(WordBook what, int index)
    {
        what.host.collapse();
        BookInfo.UnitInfo u = MainApp.currentBook.m_CurrentUnit;
        u.StudyingIndex = (u.StudyingPage - 1) * 20 + index;
        what.host.navController.navigate(R.id.id_wordmain);
    }

    public  class  ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A non-null popup means a page load or its downloads are still running, so taps are
            // dropped until the popup is dismissed.
            if(WordBook.this.popup != null)
                return;
            openWord(WordBook.this, position);
        }
    }
    public class AudioClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(mediaPlayer == null)
                return;
            // The tag is the full audio path that getView stored on the play icon. An empty or
            // missing file is skipped, so nothing plays before its download has finished.
            String path = (String) v.getTag();
            File audio_file = new File(path);
            if(!audio_file.exists() || audio_file.length() <= 0)
                return;
            // If another clip is playing, the previous row's icon is updated first and then
            // playback pauses, before playingIcon is switched to the tapped row.
            if(mediaPlayer.isPlaying())
            {
                updatePlayIcon(playingIcon);
                mediaPlayer.pause();
            }
            playingIcon = (ImageView) v;
            // reset returns the shared player to its idle state so a new data source can be set.
            // prepare runs synchronously, and on an IOException the method returns without
            // starting playback.
            mediaPlayer.reset();
            try
            {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            }catch (IOException ex)
            {
                ex.printStackTrace();
                return;
            }
            mediaPlayer.start();
        }
    }
    public class WordAdapter extends BaseAdapter
    {
        /**
         * Holds only the words of the current page, so positions run from 0 to 19. getItem returns
         * null, so rows are reached by position only.
         */
        public final ArrayList<WordData> words;

        public WordAdapter(ArrayList<WordData> words)
        {
            this.words = words;
        }


        @Override
        public int getCount() {
            return  words != null ? words.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return  position;
        }

        public class ViewHolder
        {
            public ImageView playIcon;
            public TextView wordView;
            public TextView meaningView;
            public LinearLayout starLayout;
            public ImageView wordImage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null)
            {
                // Rows are recycled. The holder is built once per inflated view and kept in its
                // tag, so each recycled row reuses its looked-up children.
                convertView = inflater.inflate(R.layout.item_wordlist, parent, false);
                holder = new ViewHolder();

                holder.playIcon = (ImageView)convertView.findViewById(R.id.ivclickplay);
                holder.wordView = (TextView)convertView.findViewById(R.id.tvWord);
                holder.meaningView = (TextView)convertView.findViewById(R.id.tvWordcn);
                holder.starLayout = (LinearLayout)convertView.findViewById(R.id.llStar);
                holder.wordImage = (ImageView)convertView.findViewById(R.id.ivWord);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            WordData w = words.get(position);
            holder.wordView.setText(w.worden);
            // The stored meaning uses <br> and | as separators; both become spaces here, with the
            // phonetic put in front, and the result is rendered as HTML.
            String t = w.wordcn.replace("|", " ");
            t = w.phonetic + t.replace("<br>", " ");
            holder.meaningView.setText(Html.fromHtml(t));
            // The bitmap and tag are cleared first, so a recycled row never shows the previous
            // word's picture while this word has none or is loading.
            holder.wordImage.setImageBitmap(null);
            holder.wordImage.setTag(null);
            // A picture is shown only when both the file name and the URL are present and the name
            // resolves inside imageDir.
            if (!TextUtils.isEmpty(w.photo) && !TextUtils.isEmpty(w.photourl) && isInDir(imageDir, w.photo)) {
                final  String fn = imageDir + w.photo;
                // The tag records which file this row wants. The async callback compares it with
                // fn, so a row recycled for another word during the download keeps its new
                // picture.
                holder.wordImage.setTag(fn);
                File bf = new File(fn);
                boolean dl = !(
                        bf.exists() && bf.isFile()&& bf.length() > 0);
                if(dl){
                    final ImageView picView = holder.wordImage;
                    new ImageLoadTask(new ImageLoadTask.BitmapCallback() {
                        @Override
                        public void onLoaded(Bitmap b) {
                            if (fn.equals(picView.getTag()))
                                picView.setImageBitmap(b);
                        }
                    }, true)
                            .executeOnExecutor(HttpTask.EXECUTOR, w.photourl, fn);
                } else{
                    // A cached file is decoded synchronously on this call.
                    holder.wordImage.setImageBitmap(BitmapFactory.decodeFile(imageDir + w.photo));
                }
            }
            if(MainApp.currentBook.m_CurrentUnit._id == -100)
            {
                holder.starLayout.setVisibility(View.GONE);
            }
            // The shared listener reads the audio path from the icon's tag, so path and listener
            // are reset on every bind.
            holder.playIcon.setOnClickListener(audioClickListener);
            holder.playIcon.setTag(audioDir + w.audio0);
            updatePlayIcon(holder.playIcon);
            return convertView;
        }
    }


    /**
     * Needs MainApp.currentBook's current unit to be set, and the list views to exist, before it
     * is called. When a download is needed the result arrives later in onResponse; otherwise
     * showWords runs right away.
     */
    public final void refreshPage() {
        // Load the page from the server unless the cached word list already covers it
        boolean dl = MainApp.currentBook.m_wordbookrefresh ||
                (MainApp.currentBook.m_CurrentUnit.m_wordlist == null || MainApp.currentBook.m_CurrentUnit.StudyingPage > pageCount(MainApp.currentBook.m_CurrentUnit.m_wordlist.size(), 20));

        // Only a refresh flag or a missing list recreates the list. A page beyond the cached words
        // keeps the list and only downloads, and onResponse then appends the new page.
        if (MainApp.currentBook.m_wordbookrefresh || MainApp.currentBook.m_CurrentUnit.m_wordlist == null) {
            if (MainApp.currentBook.m_CurrentUnit.m_wordlist != null) {
                MainApp.currentBook.m_CurrentUnit.m_wordlist.clear();
                MainApp.currentBook.m_CurrentUnit.m_wordlist.trimToSize();
                MainApp.currentBook.m_CurrentUnit.m_wordlist = null;
            }
            // A refresh or a missing list starts over from page 1 with an empty list, so any page
            // the user had reached is dropped.
            MainApp.currentBook.m_CurrentUnit.m_wordlist = new ArrayList<WordData>();
            MainApp.currentBook.m_CurrentUnit.StudyingPage = 1;
        }
        if(dl)
        {
            // The popup is not touchable or focusable, so it only shows progress. Its non-null
            // value is what ItemClickListener and the download callbacks test.
            popup = new PopupWindow();
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);
            popup.setTouchable(false);
            View popupv = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = popupv.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            popup.setContentView(popupv);
            popup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            HttpTask fileHttpCall = new HttpTask(host);
            HashMap<String, String> param = new HashMap<String, String>();
            // onResponse handles only itemid 103, the same value sent here as funcid. The
            // requested page is the unit's StudyingPage, and the page size of 20 matches the
            // slicing below.
            param.put("funcid", String.valueOf(103));
            param.put("pageindex", String.valueOf(MainApp.currentBook.m_CurrentUnit.StudyingPage));
            param.put("pagesize", String.valueOf(20));
            fileHttpCall.setParams(param);
            fileHttpCall.mode = 1;
            fileHttpCall.url = "https://api.service.example/v3/wordbook/getwordbook";
            fileHttpCall.executeOnExecutor(HttpTask.EXECUTOR);
        }
        else {
            if(MainApp.currentBook.m_CurrentUnit.m_wordlist.size() != 0)
            {
                ArrayList<WordData> p = new ArrayList<WordData >();
                // Slices the cached list for the current page. For page 2 with 30 cached words,
                // start = 20 and end = min(40, 30) = 30, so 10 words are shown.
                int start = (MainApp.currentBook.m_CurrentUnit.StudyingPage - 1) * 20;
                while (start < Math.min(MainApp.currentBook.m_CurrentUnit.StudyingPage * 20, MainApp.currentBook.m_CurrentUnit.m_wordlist.size())) {
                    p.add(MainApp.currentBook.m_CurrentUnit.m_wordlist.get(start++));
                }
                showWords(p);
            }else{
                this.titleView.setText("您尚未添加单词到单词本。在词典查找单词后，如果需要进一步学习，可添加到单词本。");
                prevPageView.setVisibility(View.INVISIBLE);
                nextPageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so WordAdapter can inflate rows later.
        this.inflater = inflater;
        fragmentTag = "WordBook";
        return inflater.inflate(R.layout.fragment_wordbook, container, false);
    }


    @Override
    public  void onResponse(int itemid, String errMsg, JSONArray result, String method, byte[] rawData)
    {
        // Both counters are reset for this reply, and every download queued below adds to
        // totalDownloads.
        if(itemid == 103) {
            totalDownloads = 0;
            finishedDownloads = 0;
            progressBar.setProgress(finishedDownloads);
            ArrayList<WordData> p = new ArrayList<WordData>();

            if (result != null) {
                // The reply is read by position: page index, page size (default 20), total word
                // count, number of words in this page, then the word rows.
                int pageindex = result.optInt(0, 0);
                int pagesize = result.optInt(1, 20);
                int wordcount = result.optInt(2, 0);
                MainApp.currentBook.m_CurrentUnit.wordcount = wordcount;
                int count = result.optInt(3, 0);
                JSONArray list = result.optJSONArray(4);
                // Words are appended only when the reply is for the page being studied and the
                // cache does not yet hold that page. For page 2, page size 20 and count 15, the
                // list must have fewer than 35 words; after one append it has 35, so a repeated
                // reply adds nothing.
                if (list != null && MainApp.currentBook.m_CurrentUnit.wordcount > 0
                        && count > 0
                        && (MainApp.currentBook.m_CurrentUnit.StudyingPage == pageindex && MainApp.currentBook.m_CurrentUnit.m_wordlist.size() < (MainApp.currentBook.m_CurrentUnit.StudyingPage - 1) * pagesize + count)) {
                    int i = 0;
                    for (i = 0; i < list.length(); ++i) {
                        JSONArray w = list.optJSONArray(i);
                        // Each word is an array read by position. Positions 1, 13, 14 and 33 to 35
                        // are not read, and missing entries fall back to "" or 0.
                        int wordid = w.optInt(0, 0);

                        String worden = w.optString(2, "");
                        String wordcn = w.optString(3, "");
                        String phonetic = w.optString(4, "");
                        String audio0 = w.optString(5, "");
                        String audio0url = w.optString(6, "");
                        String audio1 = w.optString(7, "");
                        String audio1url = w.optString(8, "");
                        String video = w.optString(9, "");
                        String videourl = w.optString(10, "");
                        String photo = w.optString(11, "");
                        String photourl = w.optString(12, "");
                        String antonym = w.optString(15, "");
                        String synonym = w.optString(16, "");
                        String derived = w.optString(17, "");
                        String collocation = w.optString(18, "");
                        String example = w.optString(19, "");
                        String example_audio = w.optString(20, "");
                        String example_audiourl = w.optString(21, "");
                        String spelling = w.optString(22, "");
                        String textbook = w.optString(23, "");
                        String textbook_audio = w.optString(24, "");
                        String textbook_audiourl = w.optString(25, "");
                        String forms = w.optString(26, "");
                        String note = w.optString(27, "");
                        String difference = w.optString(28, "");
                        String wordgroup = w.optString(29, "");
                        int similar_id = w.optInt(30, 0);
                        int wordgroup_id = w.optInt(31, 0);
                        String homonym = w.optString(32, "");
                        String wordfrom = w.optString(36, "");
                        String wordfun = w.optString(37, "");
                        String wordroot = w.optString(38, "");
                        String prefix = w.optString(39, "");
                        String suffix = w.optString(40, "");

                        // Line breaks and ^ become <br>, then doubled breaks collapse once:
                        // "a\r\nb^c" becomes "a<br>b<br>c". getView later turns these into spaces.
                        wordcn = wordcn.replace("\r\n", "<br>");
                        wordcn = wordcn.replace("^", "<br>");
                        wordcn = wordcn.replace("<br><br>", "<br>");
                        WordData wd = new WordData();
                        wd.wordid = wordid;
                        wd.worden = worden;
                        wd.wordcn = wordcn;
                        wd.phonetic = phonetic;
                        wd.antonym = antonym;
                        wd.synonym = synonym;
                        wd.derived = derived;
                        wd.textbook = textbook;
                        wd.textbook_audio = textbook_audio;
                        wd.collocation = collocation;
                        wd.example = example;
                        wd.example_audio = example_audio;
                        wd.spelling = spelling;
                        wd.inwordbook = 1;
                        wd.forms = forms;
                        wd.note = note;
                        wd.difference = difference;
                        wd.wordgroup = wordgroup;
                        wd.similar_id = similar_id;
                        wd.wordgroup_id = wordgroup_id;
                        wd.homonym = homonym;
                        wd.wordfrom = wordfrom;
                        wd.wordfun = wordfun;
                        wd.wordroot = wordroot;
                        wd.prefix = prefix;
                        wd.suffix = suffix;
                        wd.audio0 = audio0;
                        wd.audio1 = audio1;
                        wd.video = video;
                        wd.videourl = videourl;
                        wd.photo = photo;
                        wd.photourl = photourl;

                        // A URL must be longer than two characters. The name must not already be
                        // known and must resolve inside audioDir. The name is recorded once
                        // queued, so later words sharing it skip the download.
                        if (audio0url.length() > 2 && !downloadedNames.contains(audio0) && isInDir(audioDir, audio0)) {
                            downloadAudio(audio0url, audioDir +  audio0);
                            downloadedNames.add(audio0);
                        }
                        if (audio1url.length() > 2 && !downloadedNames.contains(audio1) && isInDir(audioDir, audio1)) {
                            downloadAudio(audio1url, audioDir + audio1);
                            downloadedNames.add(audio1);
                        }
                        if (example_audio != null && example_audio.trim().length() > 0 && example_audiourl != null && example_audiourl.trim().length() > 0) {
                            // Example names and URLs are "##"-separated lists paired by position.
                            // Only the first min(names, URLs) pairs are considered, so an extra
                            // name or URL is ignored.
                            String[] exampleName = example_audio.split("##");
                            String[] exampleUrl = example_audiourl.split("##");
                            for (int x = 0; x < Math.min(exampleUrl.length, exampleName.length); x++) {
                                if (exampleUrl[x].length() > 2 && !downloadedNames.contains(exampleName[x]) && isInDir(audioDir, exampleName[x])) {
                                    downloadAudio(exampleUrl[x], audioDir + exampleName[x]);
                                    downloadedNames.add(exampleName[x]);
                                }
                            }
                        }
                        if (textbook_audio != null && textbook_audio.trim().length() > 0 && textbook_audiourl != null && textbook_audiourl.trim().length() > 0) {
                            String[] textbookName = textbook_audio.split("##");
                            String[] textbookUrl = textbook_audiourl.split("##");
                            for (int x = 0; x < Math.min(textbookUrl.length, textbookName.length); x++) {
                                if (textbookUrl[x].length() > 2 && !downloadedNames.contains(textbookName[x]) && isInDir(audioDir, textbookName[x])) {
                                    downloadAudio(textbookUrl[x], audioDir + textbookName[x]);
                                    downloadedNames.add(textbookName[x]);
                                }
                            }
                        }
                        // Each word starts with an empty exercise list.
                        wd.exercise = new ArrayList<>();
                        MainApp.currentBook.m_CurrentUnit.m_wordlist.add(wd);
                        p.add(wd);
                    }
                }
            }
            // Clearing the flag lets the next refreshPage use the cached list instead of starting
            // over.
            MainApp.currentBook.m_wordbookrefresh = false;
            showWords(p);
            // The maximum is set only after all downloads have been queued. If none were queued,
            // the 0 >= 0 test below closes the popup at once.
            progressBar.setMax(totalDownloads);
            if (finishedDownloads >= totalDownloads) {
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
            }
        }
    }
    /**
     * Counts the download before starting it. The completion callback raises finishedDownloads;
     * when it reaches totalDownloads, the popup is dismissed and the list redrawn so play icons
     * pick up the new files. The redraw runs only if the popup was still showing.
     */
    public final void downloadAudio(String url, String audioFile)
    {
        totalDownloads++;
        new DownloadTask(new DownloadTask.Callback() {
            @Override
            public void onComplete(String s) {
                ++finishedDownloads;
                progressBar.setProgress(finishedDownloads);
                if (finishedDownloads >= totalDownloads) {
                    if (popup != null) {
                        popup.dismiss();
                        popup = null;
                        wordAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onProgress(Integer... values) {
            }
        }).executeOnExecutor(HttpTask.EXECUTOR, url, audioFile);

    }
    /**
     * True only when name, once resolved, lies strictly below dir. With dir "/d/audio/", "a.mp3"
     * gives "/d/audio/a.mp3" and passes, while "../x" resolves to "/d/x" and fails. An empty name
     * resolves to "/d/audio" itself, which lacks the trailing separator and fails. Resolution
     * errors also give false.
     */
    private static boolean isInDir(String dir, String name)
    {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Ceiling division: 40 words make 2 pages, 41 make 3, and 0 makes 0 pages.
     */
    public final int pageCount(int count, int pagesize)
    {
        if(count == 0)  return 0;
        return  count % pagesize == 0 ? count / pagesize : count/pagesize+1;
    }
    /**
     * Builds a new adapter for each page. The title shows the current page out of the page count
     * from the server's wordcount, and each button appears only when a page lies in that
     * direction.
     */
    public final void showWords(ArrayList<WordData> words) {
        if(words.size() >0 ) {
            wordAdapter = new WordAdapter(words);
            wordListView.setAdapter(wordAdapter);
            wordListView.setOnItemClickListener(new ItemClickListener());
            int pages = pageCount(MainApp.currentBook.m_CurrentUnit.wordcount, 20);
            titleView.setText(String.format(Locale.getDefault(), "单词本（%d/%d页）", MainApp.currentBook.m_CurrentUnit.StudyingPage, pages));
            if (MainApp.currentBook.m_CurrentUnit.StudyingPage < pages) {
                nextPageView.setVisibility(View.VISIBLE);
                nextPageView.setOnClickListener(new NextPageListener());
            } else {
                nextPageView.setVisibility(View.INVISIBLE);
            }
            if (MainApp.currentBook.m_CurrentUnit.StudyingPage > 1) {
                prevPageView.setVisibility(View.VISIBLE);
                prevPageView.setOnClickListener(new PrevPageListener());
            } else {
                prevPageView.setVisibility(View.INVISIBLE);
            }
        }
        else{
            titleView.setText("您尚未添加单词到单词本。在词典查找单词后，如果需要进一步学习，可添加到单词本。");
            prevPageView.setVisibility(View.INVISIBLE);
            nextPageView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onDestroyView() {// ui被销毁时调用
        super.onDestroyView();
        // Dismissing the popup here keeps it from outliving the view. Releasing the player frees
        // it, and setting it to null makes AudioClickListener ignore later taps.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        host.setTitle(MainApp.currentBook.m_BookName,"单词本");
        MainApp.studyInfo.m_Studystate = 0;

        // Both directories are per book. downloadedNames is seeded from the audio files already
        // present, so they are not downloaded again.
        audioDir = MainApp.dataDir + "/book" + MainApp.currentBook.m_BookID  + "/audio/";
        downloadedNames = FileUtils.listNames(audioDir);
        imageDir = MainApp.dataDir + "/book" + MainApp.currentBook.m_BookID  + "/img/";
        File v = new File(imageDir);
        if(!v.exists()) {
            // If the image directory cannot be created, the method returns before the player,
            // listeners and views are set up, and no page is loaded.
            if(!v.mkdirs())
                return;
        }
        audioClickListener = new AudioClickListener();
        mediaPlayer = new MediaPlayer();
        // The player is created per view and released in onDestroyView. Both listeners act on
        // whichever row icon was tapped last.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(playingIcon != null)
                    playingIcon.setImageLevel(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(playingIcon != null)
                    updatePlayIcon(playingIcon);
            }
        });
        wordListView = rootView.findViewById(R.id.lvWords);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        prevPageView = (TextView) rootView.findViewById(R.id.tvPrepage);
        nextPageView = (TextView) rootView.findViewById(R.id.tvNxtpage);
        titleView.setText("单词本");
        // Requires a non-empty cached list and opens the first word of the current page, keeping
        // m_Studystate 0 as set above.
        rootView.findViewById(R.id.btStudy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApp.currentBook.m_CurrentUnit.m_wordlist != null
                        && MainApp.currentBook.m_CurrentUnit.m_wordlist.size() > 0) {
                    openWord(WordBook.this, 0);
                }
            }
        });
        rootView.findViewById(R.id.btFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainApp.currentBook.m_CurrentUnit.m_wordlist != null && MainApp.currentBook.m_CurrentUnit.m_wordlist.size() > 0) {
                    // Studying state 1 goes with the read screen and 2 with the write screen. Both
                    // start at the first word of the current page, e.g. page 2 gives index 20.
                    MainApp.studyInfo.m_Studystate = 1;
                    host.collapse();
                    BookInfo.UnitInfo u = MainApp.currentBook.m_CurrentUnit;
                    u.StudyingIndex = (u.StudyingPage - 1) * 20;
                    host.navController.navigate(R.id.id_wordread);
                }
            }
        });
        rootView.findViewById(R.id.btDictation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApp.currentBook.m_CurrentUnit.m_wordlist != null && MainApp.currentBook.m_CurrentUnit.m_wordlist.size() > 0) {
                    MainApp.studyInfo.m_Studystate = 2;
                    host.collapse();
                    BookInfo.UnitInfo u = MainApp.currentBook.m_CurrentUnit;
                    u.StudyingIndex = (u.StudyingPage - 1) * 20;
                    host.navController.navigate(R.id.id_wordwrite);
                }
            }
        });
        // Loads the first page once the views and the player are in place; refreshPage sets
        // StudyingPage to 1 when it creates the list.
        refreshPage();
    }
}
