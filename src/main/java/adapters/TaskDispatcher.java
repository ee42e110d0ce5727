/*
 * Keeps a type code and two untyped slots, payload and target, and reuses them as a callback or
 * helper for several screens: dictionary download completion, replaying a word's audio, showing
 * pronunciation score results, the splash update download, and a purchase confirmation dialog.
 * Each constructor fixes the type and fills the slots with the objects that one later call
 * expects. Each method starts by casting payload or target back to a concrete class, so pairing a
 * constructor with the wrong method fails with ClassCastException. Methods that branch do so on
 * type, which cannot change after construction.
 */
package adapters;

import app.core.RequestParams;

import app.ads.SplashCallbacks;

import adapter.LetterAudioClickListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.SplashActivity;
import com.nordetor.mjxqyy.countdown.AudioClickListener;
import com.nordetor.mjxqyy.countdown.AbdcMain;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.home.BookOrder;
import com.nordetor.app.home.Dictionary;
import com.nordetor.app.home.goBuy;
import com.nordetor.mjxqyy.letter.LetterMain;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.LoginResultListener;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;
import com.nordetor.player.video.PlayItem;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordMainAudioClickListener;
import com.nordetor.app.word.WordMain;

import prineRio.VideoItem;

import app.ads2.ReadingState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDispatcher implements LoginResultListener, ExamplesCallback, ConfirmDialog.DialogListener {
    private static final int TYPE_SET_CARD_PADDING = 3;
    private static final int TYPE_APPLY_INSETS = 5;
    private static final int TYPE_RESTART_PLAYBACK = 6;
    private static final int TYPE_CHECK_FULLY_VISIBLE = 11;
    private static final int TYPE_UPDATE_SCORE = 15;
    public static TaskDispatcher sInstance;
    /**
     * Picks the branch in restartPlayback and onResult; values 6 and 12 and 15 select specific
     * screens, anything else falls to the default branch.
     */
    public final int type;
    /**
     * Untyped slot whose class depends on the constructor and on which method is later called: an
     * expected path, an int array, a Rect, a JSONArray, a BookOrder or a SparseIntArray.
     */
    public Object payload;
    /**
     * Usually the screen or view the callback acts on; cast back to that class when a method runs.
     */
    public Object target;

    /**
     * Only the type code is stored; payload and target stay null until assigned directly, which
     * ensureCapacity relies on to build its first array.
     */
    public TaskDispatcher(int initialCapacity) {
        this.type = initialCapacity;
    }

    public TaskDispatcher(Object target, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fills the same fields as the three-argument constructor, with payload passed first.
     */
    public TaskDispatcher(Object payload, Object target, int type, boolean payloadFirst) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds parallel arrays with int[] in payload and float[] in target, using the first list's
     * size; a shorter float list throws IndexOutOfBoundsException and a null element throws on
     * unboxing.
     */
    public TaskDispatcher(ArrayList intValues, ArrayList floatValues) {
        this.type = 2;
        int size = intValues.size();
        this.payload = new int[size];
        this.target = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.payload)[i] = (Integer) intValues.get(i);
            ((float[]) this.target)[i] = (Float) floatValues.get(i);
        }
    }

    /**
     * Sets up an empty int array and two float stops, 0 and 1, in the same int/float layout as the
     * list constructor.
     */
    public TaskDispatcher(int minCapacity, int maxCapacity) {
        this.type = 2;
        this.payload = new int[]{};
        this.target = new float[]{0.0f, 1.0f};
    }

    /**
     * Same layout as above but with three evenly spaced float stops: 0, 0.5 and 1.
     */
    public TaskDispatcher(int startPosition, int endPosition, int step) {
        this.type = 2;
        this.payload = new int[]{};
        this.target = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Pairs the pager with a fresh Rect in payload, which the insets type can reuse instead of
     * allocating one per call.
     */
    public TaskDispatcher(ViewPager pager) {
        this.type = TYPE_APPLY_INSETS;
        this.target = pager;
        this.payload = new Rect();
    }

    public TaskDispatcher(CardView cardView) {
        this.type = TYPE_SET_CARD_PADDING;
        this.target = cardView;
    }

    public TaskDispatcher() {
        this.type = 9;
        this.payload = new SparseIntArray();
        // Two separate sparse maps; clearEntries empties only the one held in payload.
        this.target = new SparseIntArray();
    }

    // 按最大组大小求第 items 项（每项占 1）所在的分组序号
    public static int countGroups(int items, int maxGroupSize) {
        // For a positive maxGroupSize the loop resets the counter on reaching the limit, so it
        // always stays below the limit and the result works out to items / maxGroupSize. Example:
        // items 5, max 2 gives counts 1, 2 (group 1 closed), 1, 2 (group 2 closed), 1, so it
        // returns 2, the zero-based group of the item at position 5.
        int currentGroupSize = 0;
        int totalGroups = 0;
        for (int i = 0; i < items; i++) {
            currentGroupSize++;
            if (currentGroupSize == maxGroupSize) {
                totalGroups++;
                currentGroupSize = 0;
            } else if (currentGroupSize > maxGroupSize) {
                totalGroups++;
                currentGroupSize = 1;
            }
        }
        return (currentGroupSize + 1) > maxGroupSize ? totalGroups + 1 : totalGroups;
    }

    public void clearEntries() {
        ((SparseIntArray) this.payload).clear();
    }

    @Override
    public void onDownloadComplete(String filePath) {
        // payload holds the path that was requested; a completion whose path differs is reported
        // as an error rather than played.
        String result = (String) this.payload;
        Dictionary dictionary = (Dictionary) this.target;
        // Drops the result once the dictionary screen has been torn down, so no toast or playback
        // reaches a closed activity.
        if (dictionary.destroyed) return;
        if (!filePath.equals(result)) {
            Toast.makeText(dictionary.activity, "Download error: " + filePath, Toast.LENGTH_LONG).show();
        } else {
            dictionary.playAudio(result);
        }
    }

    public void ensureCapacity(int minCapacity) {
        // payload is an int array whose unused slots hold -1; after this call, index minCapacity
        // is a valid index.
        int[] current = (int[]) this.payload;
        if (current == null) {
            // First allocation: at least 11 slots, for example minCapacity 3 gives length 11 and
            // minCapacity 20 gives 21, all filled with -1.
            int[] created = new int[Math.max(minCapacity, 10) + 1];
            this.payload = created;
            Arrays.fill(created, -1);
        } else if (minCapacity >= current.length) {
            int newLength = current.length;
            // Doubles until the length exceeds minCapacity; for example length 11 and minCapacity
            // 30 grows to 22 and then 44.
            while (newLength <= minCapacity) {
                newLength *= 2;
            }
            int[] grown = new int[newLength];
            System.arraycopy(current, 0, grown, 0, current.length);
            this.payload = grown;
            // Only the new tail is filled with -1, so entries already stored survive the copy.
            Arrays.fill(grown, current.length, grown.length, -1);
        }
    }

    public boolean isSet() {
        // target must be a Boolean or null; any other class throws ClassCastException.
        return ((Boolean) this.target) != null;
    }

    public void restartPlayback() {
        // Each branch clears one reference on its screen, sets that screen's ready flag, then
        // replays the file whose path is in payload; the flag is set even when there is no player.
        switch (this.type) {
            case TYPE_RESTART_PLAYBACK: {
                LetterAudioClickListener letterListener = (LetterAudioClickListener) target;
                LetterMain letterMain = letterListener.main;
                letterMain.recorder = null;
                letterMain.isLoaded = true;
                MediaPlayer mediaPlayer = letterMain.wordPlayer;
                if (mediaPlayer != null) {
                    try {
                        // MediaPlayer only accepts setDataSource in its idle state, and reset
                        // returns it there from whatever state the last playback left it in.
                        mediaPlayer.reset();
                        letterListener.main.wordPlayer.setDataSource((String) payload);
                        // prepare is synchronous, so start runs only once the file is loaded; an
                        // IOException skips start and leaves the player silent.
                        letterListener.main.wordPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    letterListener.main.wordPlayer.start();
                }
                return;
            }
            case 12: {
                AudioClickListener abdcListener = (AudioClickListener) target;
                AbdcMain abdcMain = abdcListener.activity;
                abdcMain.dataAdapter = null;
                AudioClickListener.canPlay = true;
                MediaPlayer mediaPlayer = abdcMain.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        abdcListener.activity.mediaPlayer.setDataSource((String) payload);
                        abdcListener.activity.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    abdcListener.activity.mediaPlayer.start();
                }
                return;
            }
            default: {
                WordMainAudioClickListener wordListener = (WordMainAudioClickListener) target;
                WordMain wordMain = wordListener.main;
                wordMain.dataHelper = null;
                wordMain.needsRefresh = true;
                MediaPlayer mediaPlayer = wordMain.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                        wordListener.main.mediaPlayer.setDataSource((String) payload);
                        wordListener.main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    wordListener.main.mediaPlayer.start();
                }
                return;
            }
        }
    }

    @Override
    public void onResult(int rstCode, String audioFilePath, int stars, String errText) {
        // Type 15 updates the video sentence screen, and every other type updates the rhyme screen
        // with the same steps on its own fields.
        switch (this.type) {
            case TYPE_UPDATE_SCORE: {
                videoMain videoActivity = (videoMain) this.target;
                // 1. 校验:索引有效性和文件匹配性
                if (videoActivity.currentIndex < 0 || videoActivity.currentIndex >= videoActivity.sentenceCount
                        || !((String) this.payload).equals(videoActivity.currentAudio)) {
                    return;
                }
                PlayItem sentence = videoActivity.sentences.get(videoActivity.currentIndex);
                // 2. 评分结果和星级控件可见性
                if (rstCode == 0) {
                    // 3. 更新评分数据
                    sentence.shieldLevel = stars;
                    // The second argument is stored as the score value and shown before errText in
                    // the label.
                    sentence.scoreValue = audioFilePath;
                    sentence.scoreComment = errText;
                    // 4. 更新评分文本/星级
                    String txt = "".concat(audioFilePath) + " " + errText;
                    videoActivity.scoreLabel.setText(txt);
                    videoActivity.scoreProgress.setVisibility(View.INVISIBLE);
                    // Shields 1 through stars get the filled drawable and the rest the other one;
                    // for example stars 3 fills shields 1 to 3 and not 4 and 5, above 5 fills all,
                    // and 0 or less fills none.
                    if (stars >= 1) {
                        videoActivity.shield1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.shield1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 2) {
                        videoActivity.shield2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.shield2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 3) {
                        videoActivity.shield3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.shield3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 4) {
                        videoActivity.shield4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.shield4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 5) {
                        videoActivity.shield5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        videoActivity.shield5.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    videoActivity.shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    videoActivity.shieldLayout.setVisibility(View.INVISIBLE);
                }
                // 5. 重置录音按钮
                videoActivity.recordLabel.setText("");
                videoActivity.recordIcon.setImageLevel(1);
                // 6. 重置回听按钮(当录音文件有有效内容时)
                File file = new File(sentence.filePath);
                // A missing or zero-length recording sets the replay icon to level 0 instead of 1.
                if (file.exists() && file.isFile() && file.length() > 0) {
                    videoActivity.playRecordLabel.setText("");
                    videoActivity.playRecordIcon.setImageLevel(1);
                } else {
                    videoActivity.playRecordLabel.setText("");
                    videoActivity.playRecordIcon.setImageLevel(0);
                }
                // 7. 重置评测状态
                videoActivity.playState = 0;
                // Redraws the list so the row shows the new score.
                videoActivity.listAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                rhymeMain rhymeActivity = (rhymeMain) this.target;
                // 1. 校验:索引的有效性、文件匹配性以及是否正在播放
                if (rhymeActivity.isPlayingAudio || rhymeActivity.selectedIndex < 0 || rhymeActivity.selectedIndex >= rhymeActivity.trackCount
                        || !((String) this.payload).equals(rhymeActivity.pendingAudioPath)) {
                    return;
                }
                VideoItem sentence1 = rhymeActivity.tracks.get(rhymeActivity.selectedIndex);
                // 2. 评分结果和星级控件可见性
                if (rstCode == 0) {
                    // 3. 更新评分数据
                    sentence1.type = stars;
                    sentence1.score = audioFilePath;
                    sentence1.name = errText;
                    // 4. 更新评分文本/星级
                    String txt = "".concat(audioFilePath) + " " + errText;
                    rhymeActivity.scoreText.setText(txt);
                    rhymeActivity.scoreProgress.setVisibility(View.INVISIBLE);
                    if (stars >= 1) {
                        rhymeActivity.shield1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.shield1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 2) {
                        rhymeActivity.shield2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.shield2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 3) {
                        rhymeActivity.shield3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.shield3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 4) {
                        rhymeActivity.shield4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.shield4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (stars >= 5) {
                        rhymeActivity.shield5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        rhymeActivity.shield5.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    rhymeActivity.shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    rhymeActivity.shieldLayout.setVisibility(View.INVISIBLE);
                }
                // 5. 重置录音按钮
                rhymeActivity.recordLabel.setText("");
                rhymeActivity.recordIcon.setImageLevel(1);
                // 6. 重置回听按钮(当录音文件有有效内容时)
                File file = new File(sentence1.author);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    rhymeActivity.playRecordText.setText("");
                    rhymeActivity.playRecordIcon.setImageLevel(1);
                } else {
                    rhymeActivity.playRecordText.setText("");
                    rhymeActivity.playRecordIcon.setImageLevel(0);
                }
                // 7. 重置评测状态
                rhymeActivity.playState = 0;
                rhymeActivity.trackAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void startDownloadOrExit(boolean VideoPlayerView) {
        // target must be the splash screen; true starts the file download, false either closes the
        // app or continues startup.
        SplashActivity splashActivity = (SplashActivity) this.target;
        if (VideoPlayerView) {
            File file = new File(splashActivity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (file.exists()) {
                // Removes any earlier copy under the same name in the app's downloads folder
                // before fetching it again.
                file.delete();
            }
            // Each request carries a six-character nonce and the current time in whole seconds,
            // and both are part of the signed query.
            String mch = CommonUtils.randomString(6);
            HashMap params = RequestParams.newParams("appid", "");
            params.put("userid", String.valueOf(MainApp.settings.userId));
            params.put("filename", MainApp.settings.fileName);
            params.put("nonce", mch);
            params.put("appversion", MainApp.appVersion);
            params.put("api", "3");
            params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
            params.put("funcid", String.valueOf(97));
            String params_md5;
            try {
                // If signing throws, an empty query is used, so the request still goes out but
                // without the signed parameters.
                params_md5 = CommonUtils.buildSignedQuery(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
                params_md5 = "";
            }
            String url = RequestParams.buildPath("https://app.service.example/v3/Ufiles/download", params_md5);
            DownloadTask download_api = new DownloadTask(splashActivity, url, MainApp.settings.fileName);
            splashActivity.downloadTask = download_api;
            download_api.listener = new SplashCallbacks(splashActivity);
            // The id returned by start is kept in a static field so the splash screen can look up
            // the download later.
            SplashActivity.downloadId = download_api.start();
            splashActivity.progressHandler = new Handler();
            // The first progress refresh runs 200 ms from now; the progress bar and text are shown
            // right after.
            splashActivity.progressHandler.postDelayed(splashActivity.progressRunnable, 200L);
            splashActivity.progressBar.setVisibility(View.VISIBLE);
            splashActivity.progressText.setVisibility(View.VISIBLE);
        } else if (MainApp.settings.updateMode == 2) {
            splashActivity.finish();
        } else {
            splashActivity.proceed((JSONArray) this.payload);
        }
    }

    @Override
    public void onDialogResult(int status, int action) {
        // Only the confirming result for action 8 does anything; every other status or action pair
        // is ignored.
        if (action == 8 && status == 1) {
            ReadingState.saveCurrentBook(MainApp.instance, ((BookOrder) this.payload).bookId);
            // The chosen book is saved before the open activities are closed, and the advert
            // screen then starts from the goBuy screen with hasadv set to 0.
            MainApp.finishActivities();
            Intent intent = new Intent(MainApp.instance, Advert.class);
            intent.putExtra("hasadv", 0);
            ((goBuy) this.target).startActivity(intent);
        }
    }
}
