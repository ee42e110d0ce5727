/*
 * Shows a chart of phonetic cells with two switchable layouts, and turns server replies into data
 * for the screens it opens. Tapping a cell stores the id from its tag in wordId, sends request 137
 * and saves a note in preferences, while jieshao_bt sends request 138 with a fixed id. Replies
 * arrive in onRequestResult. For 138 it picks a cached or proxied video address; for 137 it builds
 * a BookData list from one JSON row, stores it in static ApiCodes fields and navigates.
 * localFilePath maps server file names into the video cache, and downloadFile fetches audio in the
 * background.
 */
package com.nordetor.mjxqyy.phonetic;

import app.core.RequestParams;
import app.ads.BeforeMainDialog;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import appstate.ApiCodes;
import app.ads2.AudioRecord;
import app.ads2.BookData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhoneticHome extends BaseFragment {
    /**
     * Holds the id taken from the last tapped cell's tag. onRequestResult parses it with
     * Integer.parseInt when the 137 reply arrives, so it must be numeric, and a second tap before
     * that reply replaces it.
     */
    public String wordId;
    public LinearLayout fuyinLayout, yuanyinLayout;
    public TextView yuanyinButton, fuyinButton, jieshaoButton;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageKey is a BaseFragment field and is set before the layout is inflated. Passing false
        // as the third inflate argument leaves attaching the view to the fragment machinery.
        pageKey = "PhoneticHome";
        return inflater.inflate(R.layout.fragment_phonetichome, container, false);
    }
    @Override
    public void onRequestResult(int funcID, String resultDescription, JSONArray jsonArray, String resultContent) {
        if(funcID == 138) {
            if (jsonArray != null && jsonArray.length()  > 0) {
                JSONArray Item = jsonArray.optJSONArray(0);
                // Column 7 holds the video file name and column 8 its remote address. An empty
                // name returns here without navigating.
                String videourl = Item.optString(7, "");
                String url = Item.optString(8, "");
                if (TextUtils.isEmpty(videourl)) {
                    return;
                }
                // 本地已有文件则直接使用，否则通过代理地址播放
                String videoPath = localFilePath(videourl);
                // A cached file is used only if it exists, is a regular file and is non-empty, so
                // a zero-length file falls back to the proxy. A null path from localFilePath also
                // takes the proxy branch.
                File videoFile = videoPath == null ? null : new File(videoPath);
                if (videoFile != null && videoFile.exists() && videoFile.isFile() && videoFile.length() > 0) {
                    ApiCodes.videoUrl = videoPath;
                } else {
                    // The proxy receives the remote address with "&filename=" and the file name
                    // appended: for address U and name a.mp4 it gets U&filename=a.mp4.
                    ApiCodes.videoUrl = MainApp.getProxyServer().getProxyUrl(url + "&filename=" + videourl);
                }
                // ApiCodes.videoUrl is written before navigate, so the address is already in place
                // when id_phoneticyulan is opened.
                navController.navigate(R.id.id_phoneticyulan);
            }
        }else if(funcID == 137) {
            if (jsonArray != null && jsonArray.length() > 0) {
                // Holds the main entry at index 0, followed by any paired entries built below; the
                // list becomes ApiCodes.items.
                ArrayList<BookData> words = new ArrayList<>();
                JSONArray Item = jsonArray.optJSONArray(0);
                // Every column is read with optString and an empty-string fallback, so a short row
                // or a missing column gives empty fields rather than an exception.
                String worden = Item.optString(0, "");
                String wordcn = Item.optString(1, "");
                String phonetic = Item.optString(2, ""); //音标
                String videourl = Item.optString(7, "");
                String url = Item.optString(8, "");
                String audio0 = Item.optString(3, "");
                String audio0url = Item.optString(4, "");
                String audio1 = Item.optString(5, "");
                String audio2url = Item.optString(6, "");
                String photo = Item.optString(9, "");
                String videobrush = Item.optString(11, "");
                String videobrushurl = Item.optString(12, "");
                String example = Item.optString(17, ""); //例句
                String example_audio = Item.optString(18, ""); //例句配音文件名
                String example_url = Item.optString(19, ""); //例句音频地址
                String tongyin = Item.optString(21, "");
                String tongyin_audio = Item.optString(22, "");
                String tongyin_url = Item.optString(23, "");

                BookData wd = new BookData();
                // Throws NumberFormatException if wordId is not a decimal integer. The paired
                // entries built later get no wordId.
                wd.wordId = Integer.parseInt(wordId);
                wd.word = worden;
                wd.explanation = wordcn;
                wd.phonetic = phonetic;
                wd.audioA = audio0;
                wd.textA = audio0url;
                wd.audioB = audio1;
                wd.textB = audio2url;
                wd.videoFile = videourl;
                wd.videoUrl = url;
                wd.readFile = videobrush;
                wd.readUrl = videobrushurl;
                wd.imageName = photo;
                // The main entry's two audio files are saved to paths built by localFilePath, and
                // a null path skips that download. Unlike the video branch, nothing checks for an
                // existing file, so every 137 reply starts both downloads again.
                String audio0Path = localFilePath(audio0);
                if (audio0Path != null) {
                    downloadFile(audio0url, audio0Path);
                }
                String audio1Path = localFilePath(audio1);
                if (audio1Path != null) {
                    downloadFile(audio2url, audio1Path);
                }
                ArrayList<AudioRecord> examples = new ArrayList<>();
                // Both the sentence text and the audio-name column must be longer than three
                // characters; otherwise wordItems stays an empty list.
                if(example.length() > 3 && example_audio.length()>3) {
                    String[] examples1 = example.split("\r\n");
                    String[] exampleAudio = example_audio.split("##");
                    String[] exampleURL = example_url.split("##");
                    for(int k=0;k<examples1.length;k++) {
                        AudioRecord ed = new AudioRecord();
                        int pos = examples1[k].indexOf("##");
                        if(pos > 0) {
                            ed.title = examples1[k].substring(0, pos);
                            ed.subtitle = examples1[k].substring(pos+2);
                        }else {
                            ed.title = examples1[k];
                        }
                        if(k < exampleAudio.length) {
                            ed.fileName = exampleAudio[k];
                        }
                        if(k < exampleURL.length) {
                            ed.url = exampleURL[k];
                        }
                        examples.add(ed);
                    }
                }
                wd.wordItems = examples;
                // position is the index in words, so the main entry always gets 0.
                wd.position = words.size();
                words.add(wd);

                // 偶数行为单词，奇数行为前一个单词的音标
                if(tongyin.length() > 3 && tongyin_audio.length()>3) {
                    // This uses the same length gate as the examples. Index k also picks the audio
                    // name and URL: even lines fill audioA and textA, and odd lines fill audioB
                    // and textB of the same object. For "cat\r\n/kat/\r\nhat\r\n/hat/", two
                    // entries are added: cat takes items 0 and 1 of the lists and hat takes items
                    // 2 and 3. An odd line count leaves the last entry with no phonetic.
                    String[] tongyin1 = tongyin.split("\r\n");
                    String[] tongyinAudio = tongyin_audio.split("##");
                    String[] tongyinURL = tongyin_url.split("##");
                    BookData tywd = null;
                    for (int k = 0; k < tongyin1.length; k++) {
                        if(k % 2 == 0) {
                            tywd = new BookData();
                            tywd.word = tongyin1[k];
                            if(k < tongyinAudio.length) {
                                tywd.audioA = tongyinAudio[k];
                            }
                            if(k < tongyinURL.length) {
                                tywd.textA = tongyinURL[k];
                            }
                            words.add(tywd);
                        }else {
                            tywd.phonetic = tongyin1[k];
                            if(k < tongyinAudio.length) {
                                tywd.audioB = tongyinAudio[k];
                            }
                            if(k < tongyinURL.length) {
                                tywd.textB = tongyinURL[k];
                            }
                        }
                    }
                }
                if(words.size()<=0)return;
                // The list and the word id string go into static ApiCodes fields before navigating
                // to id_phoneticmain, replacing whatever an earlier reply stored there.
                ApiCodes.items = words;
                ApiCodes.recordCode = wordId;
                navController.navigate(R.id.id_phoneticmain);
            }

        }
    }
    /**
     * Builds a path from the video cache folder, the current bookId, "_" and name through
     * RequestParams.buildPath, and builds the same path with an empty name as a prefix. The path
     * is returned only if its canonical form lies under the canonical parent folder of that
     * prefix. A trailing separator is added to that folder so that a sibling folder whose name
     * merely starts the same does not match. A name whose ".." segments resolve outside that
     * folder, a missing parent, or an IOException gives null.
     */
    private static String localFilePath(String name) {
        String path = RequestParams.buildPath(new StringBuilder().append(MainApp.videoCacheDir), MainApp.adManager.bookId, "_", name);
        String prefix = RequestParams.buildPath(new StringBuilder().append(MainApp.videoCacheDir), MainApp.adManager.bookId, "_", "");
        try {
            File parent = new File(prefix).getAbsoluteFile().getParentFile();
            if (parent == null) {
                return null;
            }
            String base = parent.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
    /**
     * Starts a DownloadTask on the shared HttpPostTask.cachedExecutor with the URL and target path
     * as arguments; nothing here waits for or checks its result.
     */
    public final void downloadFile(String url, String path) {
        DownloadTask task = new DownloadTask(0, null);
        task.executeOnExecutor(HttpPostTask.cachedExecutor, url, path);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        yuanyinButton = rootView.findViewById(R.id.yuanyin_bt);
        fuyinButton = rootView.findViewById(R.id.fuyin_bt);
        jieshaoButton = rootView.findViewById(R.id.jieshao_bt);
        fuyinLayout = rootView.findViewById(R.id.fuyin_ll);
        yuanyinLayout = rootView.findViewById(R.id.yuanyin_ll);

        LinearLayout ll1 = rootView.findViewById(R.id.ll1);
        LinearLayout ll2 = rootView.findViewById(R.id.ll2);
        LinearLayout ll3 = rootView.findViewById(R.id.ll3);
        LinearLayout ll4 = rootView.findViewById(R.id.ll4);
        LinearLayout ll5 = rootView.findViewById(R.id.ll5);
        LinearLayout ll6 = rootView.findViewById(R.id.ll6);
        LinearLayout ll7 = rootView.findViewById(R.id.ll7);
        LinearLayout ll8 = rootView.findViewById(R.id.ll8);
        LinearLayout ll9 = rootView.findViewById(R.id.ll9);
        LinearLayout ll10 = rootView.findViewById(R.id.ll10);
        LinearLayout ll11 = rootView.findViewById(R.id.ll11);
        LinearLayout ll12 = rootView.findViewById(R.id.ll12);
        LinearLayout ll13 = rootView.findViewById(R.id.ll13);
        LinearLayout ll14 = rootView.findViewById(R.id.ll14);
        LinearLayout ll15 = rootView.findViewById(R.id.ll15);
        LinearLayout ll16 = rootView.findViewById(R.id.ll16);
        LinearLayout ll17 = rootView.findViewById(R.id.ll17);
        LinearLayout ll18 = rootView.findViewById(R.id.ll18);
        LinearLayout ll19 = rootView.findViewById(R.id.ll19);
        LinearLayout ll20 = rootView.findViewById(R.id.ll20);
        LinearLayout ll21 = rootView.findViewById(R.id.ll21);
        // When adManager.loaded or adsDisabled is true, all 21 rows ll1 to ll21 are hidden;
        // otherwise they keep the visibility set in the layout.
        if(MainApp.adManager.loaded || MainApp.adsDisabled) {
            ll1.setVisibility(View.GONE);
            ll2.setVisibility(View.GONE);
            ll3.setVisibility(View.GONE);
            ll4.setVisibility(View.GONE);
            ll5.setVisibility(View.GONE);
            ll6.setVisibility(View.GONE);
            ll7.setVisibility(View.GONE);
            ll8.setVisibility(View.GONE);
            ll9.setVisibility(View.GONE);
            ll10.setVisibility(View.GONE);
            ll11.setVisibility(View.GONE);
            ll12.setVisibility(View.GONE);
            ll13.setVisibility(View.GONE);
            ll14.setVisibility(View.GONE);
            ll15.setVisibility(View.GONE);
            ll16.setVisibility(View.GONE);
            ll17.setVisibility(View.GONE);
            ll18.setVisibility(View.GONE);
            ll19.setVisibility(View.GONE);
            ll20.setVisibility(View.GONE);
            ll21.setVisibility(View.GONE);
        }

        // One listener serves the three tab buttons and the 27 tv_ cells, and onClick tells them
        // apart by view id.
        ClickListener listener = new ClickListener();
        yuanyinButton.setOnClickListener(listener);
        fuyinButton.setOnClickListener(listener);
        jieshaoButton.setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50435).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50436).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50437).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50438).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50439).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50440).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50441).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50442).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50443).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50444).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50445).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50446).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50447).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50448).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50449).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50450).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50451).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50452).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50453).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50460).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50461).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50462).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50463).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50464).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50465).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50466).setOnClickListener(listener);
        rootView.findViewById(R.id.tv_50467).setOnClickListener(listener);
    }
    /**
     * An inner class, so it can reach the fragment's views, wordId and activity.
     */
    public class ClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // yuanyin_bt and fuyin_bt each show their own layout, hide the other and mark
            // themselves with colorPrimary, while the other two buttons get colorPrimaryDark.
            // jieshao_bt changes no colors and only sends request 138.
            if(view.getId() == R.id.yuanyin_bt || view.getId() == R.id.fuyin_bt || view.getId() == R.id.jieshao_bt) {
                if(view.getId() == R.id.yuanyin_bt) {
                    yuanyinLayout.setVisibility(View.VISIBLE);
                    fuyinLayout.setVisibility(View.GONE);
                    fuyinButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    jieshaoButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    yuanyinButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else if(view.getId() == R.id.fuyin_bt) {
                    fuyinLayout.setVisibility(View.VISIBLE);
                    yuanyinLayout.setVisibility(View.GONE);
                    yuanyinButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    jieshaoButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    fuyinButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else if(view.getId() == R.id.jieshao_bt) {
                    HttpPostTask sender = new HttpPostTask(activity);
                    sender.fetchOneWord(String.valueOf(138), "58480"); //读取音标简介
                }
            }else {
                // Any other clicked view must carry a String tag with at least one "_", or the
                // cast, split or tags[1] throws. The part after the first "_" becomes wordId; for
                // example, tag "x_12_y" gives "12".
                String tag = (String) view.getTag();
                String[] tags = tag.split("_");
                wordId = tags[1];
                // 未激活时只开放部分音标
                if(MainApp.adManager.loaded || MainApp.adsDisabled ||
                        view.getId() == R.id.tv_50435 || view.getId() == R.id.tv_50436 || view.getId() == R.id.tv_50437 ||
                        view.getId() == R.id.tv_50444 || view.getId() == R.id.tv_50445 || view.getId() == R.id.tv_50446) {
                    // The request is sent before the preference write. The note is stored in
                    // "YSMJFiles" under "ItemStudied" plus activity.extraFlag, so each tap
                    // overwrites the previous note with one quoting the tapped cell's text, and
                    // apply writes it asynchronously. The cast assumes every tagged cell is a
                    // TextView.
                    HttpPostTask sender = new HttpPostTask(activity);
                    sender.fetchOneWord(String.valueOf(137), wordId);
                    SharedPreferences.Editor dlgEdt = RequestParams.getPreferences(activity, "YSMJFiles", Context.MODE_PRIVATE);
                    StringBuilder key = new StringBuilder("ItemStudied").append(activity.extraFlag);
                    StringBuilder value = new StringBuilder("您学习了音标“").append(((TextView)view).getText().toString()).append("”");
                    dlgEdt.putString(key.toString(), value.toString());
                    dlgEdt.apply();
                }else {
                    // When neither flag is set, cells other than the six listed ids only show this
                    // dialog, with no request or preference write; wordId has already been
                    // overwritten by then.
                    new BeforeMainDialog(activity).show();
                }
            }
        }
    }
}
