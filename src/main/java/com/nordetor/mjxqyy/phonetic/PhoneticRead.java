/*
 * Shows the read-along page for the lesson in ApiCodes.items. It plays item 0's read video from
 * the cache or through the proxy, and lists item 0's word items through UnitListAdapter.
 * onRequestResult handles only code-139 replies. It turns each row into a UserProfile, starts a
 * cache download when the target path stays inside the cache dir, and stores the list on item 0.
 * Then it navigates to the follow page, or back to the main page when the list is empty. The
 * popupWindow field, shared with the base class, is dismissed on every 139 reply.
 */
package com.nordetor.mjxqyy.phonetic;

import adapter.MediaCompletionHandler;
import adapter.UnitListAdapter;
import adapter.ItemClickRouter;


import app.ads.TaggedPreparedListener;

import app.ads2.AudioRecord;
import app.ads2.BookData;
import app.ads2.UserProfile;

import app.phonetic.listeners.ReadWordsClickListener;

import appstate.ApiCodes;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhoneticRead extends BaseFragment {
    public MediaPlayer mediaPlayer;
    public MediaController mediaController;
    public VideoView videoView;
    public ArrayList<BookData> items;
    public ProgressBar loadingBar;
    /**
     * Not read or written anywhere in this file.
     */
    public AudioRecord dataHolder;
    public UnitListAdapter adapter;
    /** Set when the view is gone, so late player callbacks leave the list alone. */
    public boolean paused;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "PhoneticRead";
        return inflater.inflate(R.layout.fragment_phoneticread, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared here because onDestroyView set it on any earlier view of this fragment.
        paused = false;
        activity.setTitles("国际音标","跟我读");
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        Button continueButton = (Button) rootView.findViewById(R.id.continue_bt);
        ListView listView = (ListView)  rootView.findViewById(R.id.lvPhonetic);
        FrameLayout videoLayout = (FrameLayout) rootView.findViewById(R.id.flVideo);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);


        continueButton.setOnClickListener(new ReadWordsClickListener(this));



        items = ApiCodes.items;
        if(items != null && items.size() > 0) {
            String readFile = items.get(0).readFile;
            if(!TextUtils.isEmpty(readFile)){
                mediaController = new MediaController(activity);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);

                // The loading bar is made visible before the video path is set, and nothing in
                // this file hides it again.
                loadingBar.setVisibility(View.VISIBLE);

                String strPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + readFile;
                File videoFile = new File(strPath);
                if (videoFile.exists() && videoFile.length() > 0) {
                    videoView.setVideoPath(strPath);
                }else {
                    String url = MainApp.getProxyServer().getProxyUrl(items.get(0).readUrl + "&filename=" + readFile);
                    videoView.setVideoPath(url);
                }

                videoView.setOnPreparedListener(new TaggedPreparedListener(19, this));
                videoView.setOnCompletionListener(new MediaCompletionHandler(21, this));
            }else{
                // With no read file, the whole video frame is hidden, but the word list below is
                // still built.
                videoLayout.setVisibility(View.GONE);
            }

            // The raw list from item 0 goes to the adapter, and taps on list rows go to the router
            // with tag 28.
            ArrayList wordItems = items.get(0).wordItems;
            adapter = new UnitListAdapter(this, getActivity(), wordItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickRouter(28, this));
        }
        else{
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            // With no items, the page shows a toast and falls back to the main phonetic page
            // instead of the home page.
            activity.navController.navigate(R.id.id_phoneticmain);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        paused = true;
        // Same release order as in PhoneticMain: stop only while playing, then release and set to
        // null.
        if (mediaPlayer != null){
            if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Returns true only when the canonical form of path lies under the directory that holds the
     * cache prefix. Any IOException, or a prefix with no parent, gives false.
     */
    private static boolean isInCacheDir(String path) {
        try {
            // The parent of the prefix file is used as the base. For a videoCacheDir of
            // "/data/cache/" and book id 5, the prefix is "/data/cache/5_" and the base is
            // "/data/cache".
            File baseFile = new File(MainApp.videoCacheDir + MainApp.adManager.bookId + "_").getAbsoluteFile().getParentFile();
            if (baseFile == null) {
                return false;
            }
            String base = baseFile.getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/cache2" from matching the base
            // "/data/cache".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            // Canonical paths resolve "..". For example, the name "a/../../x" gives
            // "/data/cache/5_a/../../x", which resolves to "/data/x" and is rejected.
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onRequestResult(int code, String msg, JSONArray arrData, String callbackId) {
        // Responses with other codes are ignored here. A 139 reply with no data only closes the
        // waiting popup.
        if (code == 139 && arrData == null && popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Each row is a JSONArray read by column: 0 is the book id, 1 the unit type, 3 the word, 4
        // the phonetic, 6 the explanation, 7 the audio file, 8 the audio URL and 9 the image URL.
        // Columns 2 and 5 are not read. Missing ints become 0 and missing strings become "".
        if (code == 139 && arrData != null) {
            ArrayList profiles = new ArrayList();
            for (int i = 0; i < arrData.length(); ++i) {
                UserProfile data = new UserProfile();
                JSONArray row = arrData.optJSONArray(i);
                int bookId = row.optInt(0, 0);
                int unitType = row.optInt(1, 0);
                String word = row.optString(3, "");
                String phonetic = row.optString(4, "");
                String explanation = row.optString(6, "");
                String audioFile = row.optString(7, "");
                String audioUrl = row.optString(8, "");
                String imageUrl = row.optString(9, "");

                // Type 8 is stored as 1 and type 17 as 3. Every other value is kept as it is.
                if (unitType == 8) {
                    unitType = 1;
                }else if (unitType == 17) {
                    unitType = 3;
                }

                data.id = bookId;
                data.kind = unitType;
                data.title = word;
                // The stored field names differ from the column meanings: the explanation goes
                // into correctIndex and the image URL goes into translations.
                data.lines = phonetic;
                data.correctIndex = explanation;

                data.fileName = audioFile;
                data.url = audioUrl;

                data.translations = imageUrl;

                // 数据缓存
                String strPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + data.fileName;
                if (isInCacheDir(strPath)) {
                    // The download uses the raw audio URL, not the proxied one, and runs on the
                    // shared cached executor. A row whose path escapes the cache dir is still
                    // added to the list, only without a download.
                    new DownloadTask(0, null).executeOnExecutor(HttpPostTask.cachedExecutor, (new String[]{audioUrl,strPath}));
                }

                profiles.add(data);
            }
            // This replaces item 0's items with the parsed list, which is then reached through the
            // shared ApiCodes.items list.
            items.get(0).items = profiles;

            if(popupWindow != null){
                popupWindow.dismiss();
                popupWindow = null;
            }

            // An empty reply shows a toast and returns to the main page instead of moving on to
            // the follow page.
            if(profiles.size() > 0){
                activity.navController.navigate(R.id.id_phoneticfollow);
            }else{
                Toast.makeText(activity, "数据整理中...", Toast.LENGTH_SHORT).show();
                activity.navController.navigate(R.id.id_phoneticmain);
            }
        }
    }
}
