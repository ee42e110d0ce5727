/*
 * Shows the words of the unit chosen on the unit screen, with pictures, wordcn text and phonetics,
 * after fetching their audio. onViewCreated sets up the image and audio folders, seeds audioList
 * from files already on disk, shows a loading popup, and requests the words under task id 110
 * using the unit id in DataSave. onTaskResult builds WordData rows and starts one download per
 * audio file not yet present, counting each in totalDownloads. Each finished download advances the
 * progress bar, and the popup closes when finishedDownloads reaches totalDownloads. While the
 * popup exists, the back button and word taps do nothing; afterwards a tap hands the list and
 * position to the letter main screen through DataSave.
 */
package com.nordetor.mjxqyy.columns.letter;

import app.core.base.feature.util.BitmapHelper;
import app.core.base.common.AudioDownloadTask;
import app.core.base.common.BaseFragment;
import app.core.base.common.ImageDownloadTask;
import app.core.base.common.RequestSender;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LetterWords extends BaseFragment {
    public GridView wordGrid;
    public TextView titleView;
    public ProgressBar progressBar;
    public String imageDir;
    public String audioDir;
    public ArrayList<WordData> wordList;
    public LayoutInflater inflater;
    public WordListAdapter adapter;
    /**
     * Audio file names already on disk or already queued. It is used to skip duplicate downloads,
     * both within one reply and across visits.
     */
    public List<String> audioList;
    /**
     * Counters shared by onTaskResult and the download callbacks; the popup is closed once
     * finished reaches total.
     */
    public int totalDownloads, finishedDownloads;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        this.tag = "LetterWords";
        View root = inflater.inflate(R.layout.fragment_letterwords, container, false);
        return root;
    }

    @Override
    public void onTaskResult(int taskid, String registkey, JSONArray jsonArray, String callType, byte[] boughtdata) {
        // Reply to the words request sent with id 110. The counters and the bar are reset so a
        // repeated reply starts counting from zero.
        if (taskid == 110) {
            totalDownloads = 0;
            finishedDownloads = 0;
            progressBar.setProgress(0);

            if (jsonArray != null) {
                wordList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Same positional row layout as the letter list, with slot 2 read here as
                    // wordcn.
                    JSONArray jArray = jsonArray.optJSONArray(i);
                    int wordid = jArray.optInt(0, 0);
                    String worden = jArray.optString(1, "");
                    String wordcn = jArray.optString(2, "");
                    String soundmark = jArray.optString(3, "");
                    String audio0 = jArray.optString(4, "");
                    String audio0url = jArray.optString(5, "");
                    String audio1 = jArray.optString(6, "");
                    String audio1url = jArray.optString(7, "");
                    String video = jArray.optString(8, "");
                    String videourl = jArray.optString(9, "");
                    String photo = jArray.optString(10, "");
                    String photourl = jArray.optString(11, "");
                    String videobrush = jArray.optString(12, "");
                    String videobrushurl = jArray.optString(13, "");
                    // Line breaks and "^" characters are stripped from wordcn before it is stored.
                    wordcn = wordcn.replace("\r\n", "").replace("^", "").replace("", "");
                    WordData data = new WordData();
                    data.wordid = wordid;
                    data.worden = worden;
                    data.wordcn = wordcn;
                    data.phonetic = soundmark;
                    data.audio0 = audio0;
                    // WordData keeps only the audio file names; the audio urls are used just for
                    // the downloads below.
                    data.audio1 = audio1;
                    data.video = video;
                    data.videourl = videourl;
                    data.photo = photo;
                    data.photourl = photourl;
                    data.videobrush = videobrush;
                    data.videobrushurl = videobrushurl;
                    // A download starts only when the url has more than 2 characters, the name is
                    // not yet in audioList, and audioDir plus the name stays inside audioDir. The
                    // name is added right after, so two words that share a sound file trigger only
                    // one download.
                    if (audio0url.length() > 2&&!audioList.contains(audio0)&&isInsideDir(audioDir, audioDir + audio0)) {
                        downloadResource(audio0url, audioDir + audio0);
                        audioList.add(audio0);
                    }
                    if (audio1url.length() > 2&&!audioList.contains(audio1)&&isInsideDir(audioDir, audioDir + audio1)) {
                        downloadResource(audio1url, audioDir + audio1);
                        audioList.add(audio1);
                    }
                    data.index = wordList.size();

                    wordList.add(data);
                }
            }
            // The max is set after the loop because totalDownloads is known only once every row
            // has been examined.
            progressBar.setMax(totalDownloads);
            if (wordList != null && wordList.size() > 0) {
                adapter = new WordListAdapter(wordList);
                wordGrid.setAdapter(adapter);
                wordGrid.setOnItemClickListener(new WordClickListener());
            } else {
                titleView.setText("");
            }
            // When no downloads were needed, 0 >= 0 holds here and the popup closes at once;
            // otherwise the last download callback closes it.
            if (finishedDownloads >= totalDownloads) {
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                    loadingPopup = null;
                }
            }
        }
    }

    /**
     * Counts the download before starting it, so totalDownloads already includes it when any
     * callback compares the totals.
     */
    public final void downloadResource(String audioUrl, String localPath) {
        totalDownloads++;
        AudioDownloadTask downloadTask = new AudioDownloadTask(new AudioDownloadTask.DownloadCallback() {

            @Override
            public void onFinished(String result) {
                // Pre-increments so the bar shows the number finished, for example 3 of 5 after
                // the third callback.
                progressBar.setProgress(++finishedDownloads);
                if (finishedDownloads >= totalDownloads) {
                    if (loadingPopup != null) {
                        loadingPopup.dismiss();
                        loadingPopup = null;
                        // The grid is refreshed only on the path that dismisses the popup, once
                        // all counted downloads have finished.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onProgress(Integer... values) {

            }
        });
        downloadTask.executeOnExecutor(RequestSender.executor, new String[]{audioUrl, localPath});
    }

    /**
     * Accepts a path only if its canonical form lies below the canonical form of dir plus a
     * separator; a resolution error counts as outside.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup if the view is torn down while downloads are still running, so it does
        // not stay over the next screen.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.showTitle(MainApp.currentBook.m_BookName,"");//set title

        imageDir = MainApp.dataDir + "/book" +
                MainApp.currentBook.m_BookID + "/img/";
        File file = new File(imageDir);
        if(!file.exists()){
            // If the image folder cannot be created the method ends here, so no popup is shown and
            // no words are requested.
            if(!file.mkdirs()){
                return;
            }
        }

        audioDir = MainApp.dataDir + "/book" +
                MainApp.currentBook.m_BookID + "/audio/";
        // Seeding the list from the audio folder lets onTaskResult skip files fetched on an
        // earlier visit.
        audioList = BitmapHelper.listFileNames(audioDir);

        wordGrid = rootView.findViewById(R.id.gvWords);
        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setText(DataSave.Letter_select_unitname);
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while the loading popup is up, that is, until the downloads
                // counted in onTaskResult have finished.
                if (loadingPopup != null) {
                    return;
                }
                activity.beforeNavigate();
                activity.navController.navigate(R.id.id_wordunit);
            }
        });

        // The popup is neither focusable nor touchable, so it only displays progress. Taps are
        // held off instead by the null checks on loadingPopup.
        loadingPopup = new PopupWindow();
        loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingPopup.setFocusable(false);
        loadingPopup.setOutsideTouchable(false);
        loadingPopup.setTouchable(false);
        View contentView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
        // The bar lives inside the popup's content view; onTaskResult and the download callbacks
        // update it.
        progressBar = contentView.findViewById(R.id.pbLoading);
        progressBar.setProgress(0);
        loadingPopup.setContentView(contentView); //设置显示的View
        loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        RequestSender requestSender = new RequestSender(activity);
        // The unit id comes from DataSave, where the unit screen stores it before navigating here.
        requestSender.requestWords(String.valueOf(110), DataSave.Letter_select_unitid, "0");//get words list

        //存储学习记录
        SharedPreferences.Editor editor = activity.getSharedPreferences("", Context.MODE_PRIVATE).edit();
        // Stored under a key containing the user id, the same key the letter video screen writes
        // to.
        editor.putString("ItemStudied" + activity.userId, "您学习了字母 " + DataSave.Letter_select_unitname);
        editor.apply();
    }

    /**
     * Adapter over wordList. It uses the fragment's inflater and imageDir, so it must be created
     * after onCreateView and onViewCreated have run.
     */
    public class WordListAdapter extends BaseAdapter {
        public final ArrayList<WordData> wordList;

        public WordListAdapter(ArrayList<WordData> wordList) {
            this.wordList = wordList;
        }

        @Override
        public int getCount() {
            if (wordList != null) {
                return wordList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return wordList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WordListViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.item_letterwords, viewGroup, false);
                holder = new WordListViewHolder();
                holder.wordText = view.findViewById(R.id.tvTitle);
                holder.meaningText = view.findViewById(R.id.tvcn);
                holder.faceImage = view.findViewById(R.id.ivWordface);

                view.setTag(holder);
            } else {
                holder = (WordListViewHolder) view.getTag();
            }
            final WordData word = wordList.get(i);
            holder.wordText.setText(word.worden);
            // "|" separators become spaces and the phonetic is appended, and the text is rendered
            // as HTML so any markup in either field is applied.
            String cn = word.wordcn.replace("|", " ").replace("", " ") + word.phonetic;
            holder.meaningText.setText(Html.fromHtml(cn));
            // Clearing the bitmap and the tag first keeps a recycled cell from showing the
            // previous word's picture.
            holder.faceImage.setImageBitmap(null);
            holder.faceImage.setTag(null);
            if(!TextUtils.isEmpty(word.photo) && !TextUtils.isEmpty(word.photourl)) {
                final String localPathName = imageDir + word.photo;
                // The tag records which file this view currently expects, and the download
                // callback compares against it.
                holder.faceImage.setTag(localPathName);
                final File photoFile = new File(localPathName);
                if (photoFile.exists() && photoFile.isFile() && photoFile.length() > 0) {
                    Bitmap bitmap = BitmapFactory.decodeFile(localPathName);
                    holder.faceImage.setImageBitmap(bitmap);
                } else if (isInsideDir(imageDir, localPathName)) {
                    ImageView faceView = holder.faceImage;
                    ImageDownloadTask downloadTask = new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // A recycled view may already show another word when the download
                            // ends, so the bitmap is applied only if the tag still names this
                            // file.
                            if (localPathName.equals(faceView.getTag()))
                                faceView.setImageBitmap(bitmap);
                        }
                    }, true);
                    downloadTask.executeOnExecutor(RequestSender.executor, new String[]{word.photourl, localPathName});
                }
            }
            return view;
        }

        public class WordListViewHolder {
            public TextView wordText;
            public TextView meaningText;
            public ImageView faceImage;
        }
    }

    public class WordClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the loading popup is up.
            if (loadingPopup != null) {
                return;
            }
            activity.beforeNavigate();
            // The letter main screen reads the whole list and the tapped position from DataSave,
            // so both are set before navigating.
            DataSave.Letter_wordlist = wordList;
            DataSave.Letter_word_index = position;
            activity.navController.navigate(R.id.id_lettermain);
        }
    }
}
