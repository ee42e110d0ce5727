/*
 * Splash activity that shows an optional advert and then moves on to the main screen. With hasadv
 * 0, onCreate shows only a logo and starts initBooksAndStart at once. Otherwise it shows an image
 * or video advert with a skip button, and starts a one-second countdown on handler.
 * initBooksAndStart resets the shared reading state in MainApp.adManager and reads the current
 * book id from preferences. It then either goes to main or requests book info, which
 * onRequestResult copies into that state, fetching the cover into cacheDir if needed before
 * goToMain.
 */
package com.nordetor.mjxqyy;

import app.core.RequestParams;

import app.ads.AdvertClickListener;
import app.ads.AdvertCloseListener;
import ads.SkipCountdown;
import app.ads.TaggedPreparedListener;

import app.ads2.NoteRecord;
import app.ads2.ReadingState;

import app.callbacks.CallbackRouter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gyf.immersionbar.ImmersionBar;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Advert extends BaseActivity {
    public static final int INIT_FLAG = 0;
    public Handler handler;
    /**
     * Countdown task posted on handler; kept so initBooksAndStart can remove it before moving on.
     */
    public SkipCountdown skipRunnable;
    /**
     * Seconds shown on the skip button, taken from the "AdvTime" setting or 5 when that is missing
     * or empty.
     */
    public int countdownSeconds;
    /**
     * First advert record of type 1 (image) or 2 (video); stays null when none exists.
     */
    public NoteRecord selectedAdvert;
    public VideoView videoView;
    public ImageView adImageView;
    public Button skipButton;
    public boolean isVideoAd;
    /**
     * Video position in milliseconds, saved in onPause and used in onResume to continue playback.
     */
    public int videoPosition;
    /**
     * Folder under MainApp.filesDirPath ending in "/app/" where book covers are cached and
     * checked.
     */
    public String cacheDir;
    /**
     * When true, onResume reruns initBooksAndStart with noDelay set instead of resuming the video.
     */
    public boolean needRestart;
    /**
     * Chooses the goToMain delay: 0 ms when true, 1000 ms otherwise.
     */
    public boolean noDelay;

    /**
     * Builds a fresh ReadingState with placeholder title and author texts and four fixed units
     * with negative ids from -100 to -400 and userType 103 to 106. It publishes this state as
     * MainApp.adManager, replacing any earlier state, before book data is loaded.
     */
    public final void initBooksAndStart() {
        ReadingState state = new ReadingState();
        BookInfo.UnitInfo unit;
        state.curBookId = 0;
        state.bookTitle = "请点击选择您的课本";
        state.author = "您尚未选择课本";
        state.progress = 0;
        state.totalPages = 0;
        state.position = 0;
        state.bookId = 0;
        state.bookLevel = 0;
        state.score = 0;
        state.fontSize = 0;
        state.bookmarkPage = 0;
        state.pageIndex = 0;
        state.chapterIndex = 3;
        state.coverUrl = "";
        state.loaded = false;
        state.cachedInfo = null;
        state.cachedList = null;
        state.selectedIndex = -1;
        state.firstLoad = true;
        state.firstShow = true;
        state.firstRun = true;
        state.pendingUnit = null;
        unit = state.nextUnit = new BookInfo.UnitInfo();
        unit._id = -100;
        unit.unitname = "WordBook";
        unit.namecn = "单词本";
        unit.fullName = "单词本";
        unit.userType = 103;
        unit = state.previousUnit = new BookInfo.UnitInfo();
        unit._id = -200;
        unit.unitname = "FavoriteSong";
        unit.namecn = "收藏夹";
        unit.fullName = "收藏夹";
        unit.userType = 104;
        unit = state.firstUnit = new BookInfo.UnitInfo();
        unit._id = -300;
        unit.unitname = "FindSong";
        unit.namecn = "查找歌曲";
        unit.fullName = "查找歌曲";
        unit.userType = 105;
        unit.freecount = 1;
        unit = state.lastReadUnit = new BookInfo.UnitInfo();
        unit._id = -400;
        unit.unitname = "ExercisesBook";
        unit.namecn = "错题本";
        unit.fullName = "错题本";
        unit.userType = 106;
        state.visible = false;
        MainApp.adManager = state;

        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("YSMJFiles",
                        Context.MODE_PRIVATE);
        // "CurBook" defaults to 0, meaning no book has been chosen, which leads straight to
        // goToMain below.
        MainApp.adManager.curBookId = pref.getInt("CurBook", 0);
        // Stops the advert countdown so it cannot fire after this flow has taken over; nulling
        // handler keeps a second call from removing it again.
        if (handler != null) {
            handler.removeCallbacks(skipRunnable);
            handler = null;
        }
        // A zero or negative id skips the network request entirely.
        if (MainApp.adManager.curBookId <= 0) {
            goToMain();
        } else {
            HttpPostTask dlTask = new HttpPostTask(this);
            // The funcid value 55 is the muid that onRequestResult matches.
            HashMap<String, String> params = RequestParams.newParams("funcid", String.valueOf(55));
            RequestParams.putParams(MainApp.adManager.curBookId, params, "bookid", "marketid", "A");
            dlTask.addCommonParams(params);
            dlTask.requestMode = 1;
            dlTask.url = "https://app.bookapp.example/v3/bookdata/bookinfo2";
            dlTask.executeOnExecutor(HttpPostTask.cachedExecutor,
                    new String[]{});
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra also reads as 0, which selects the logo-only path.
        int hasAdv = getIntent().getIntExtra("hasadv", 0);
        CommonUtils.saveShouldShowAdvert(this, INIT_FLAG);
        setContentView(R.layout.activity_advert);
        ImmersionBar.with(this).keyboardEnable(true).init();
        videoView = (VideoView) findViewById(R.id.videoView);
        adImageView = (ImageView) findViewById(R.id.image_view);
        Button button = (Button) findViewById(R.id.btGoAdv);
        skipButton = (Button) findViewById(R.id.btJump);
        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        cacheDir = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/app/");
        File cache = new File(cacheDir);
        // If the folder is absent and cannot be created, onCreate stops here, before either branch
        // posts a countdown or starts the book flow.
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                return;
            }
        }
        // Logo-only path: advert views are hidden and the book flow starts immediately, with the
        // usual 1000 ms delay before main.
        if (hasAdv == 0) {
            button.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            adImageView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageResource(R.drawable.ic_launcher_playstore);
            noDelay = false;
            initBooksAndStart();
            return;
        }
        button.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.GONE);
        String time = (String) MainApp.settings.extras.get("AdvTime");
        if (time == null || time.length() == 0) {
            countdownSeconds = 5;
        } else {
            countdownSeconds = Integer.parseInt(time);
        }

        AdvertClickListener adListener = new AdvertClickListener(this);
        // The go button is made visible above and hidden again here, so advert clicks reach
        // AdvertClickListener only through the image view.
        button.setVisibility(View.GONE);
        adImageView.setOnClickListener(adListener);

        ArrayList adverts = MainApp.settings.adverts;
        if (adverts != null && adverts.size() > 0) {
            // Scans in list order and keeps the first image or video record. With no match, no
            // media is set, but the countdown still runs.
            for (Object item : MainApp.settings.adverts) {
                NoteRecord rec = (NoteRecord) item;
                if (rec.type == 1 || rec.type == 2) {
                    selectedAdvert = rec;
                    break;
                }
            }
        }
        isVideoAd = false;
        if (selectedAdvert != null) {
            String adFile = MainApp.filesDirPath + "/advs/"
                    + selectedAdvert.fileName;
            File advFile = new File(adFile);
            boolean existFile = advFile.exists();
            if (selectedAdvert.type == 2) // video
            {
                // A video plays only when its file is present; a missing file leaves isVideoAd
                // false and the image view empty.
                if (existFile) {
                    isVideoAd = true;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(adFile);
                    // The sync frame closest to 1 microsecond is shown as a poster in the image
                    // view while the video starts.
                    Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    adImageView.setImageBitmap(bitmap);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    videoView.setVideoPath(adFile);
                    videoView.start();
                    videoView.setOnPreparedListener(new TaggedPreparedListener(0, this));
                }
            } else { // image
                if (existFile)
                    adImageView.setImageURI(Uri.fromFile(advFile));
            }
        }
        // Label starts at the full count, e.g. "5  跳过广告" for the default of 5 seconds.
        skipButton.setText(countdownSeconds + "  跳过广告");
        skipButton.setOnClickListener(new AdvertCloseListener(this));
        needRestart = false;
        noDelay = false;
        handler = new Handler();
        // First tick after 1000 ms; the tag-0 task is stored in skipRunnable so initBooksAndStart
        // can remove it.
        handler.postDelayed(skipRunnable = new SkipCountdown(this, 0), 1000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a video advert has playback to pause; its position is saved for onResume.
        if (isVideoAd) {
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (needRestart) {
            noDelay = true;
            initBooksAndStart();
        } else if (isVideoAd && videoPosition != 0) {
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    /**
     * Compares canonical paths, so ".." segments or links in a cover name cannot place a file
     * outside cacheDir, and any IOException counts as outside. For example, with cacheDir
     * "/x/app/" and a cover name "../a.jpg", the target is "/x/a.jpg" and the check returns false.
     * The added separator stops "/x/appother" from matching "/x/app".
     */
    private boolean isInsideCacheDir(File f) {
        try {
            String base = new File(cacheDir).getCanonicalPath();
            String target = f.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** The cover has arrived (or could not be had): go on to main. */
    public final void onImageLoaded() {
        goToMain();
    }

    public final void goToMain() {
        // 1000 ms on the normal path; 0 ms when onResume has set noDelay after needRestart.
        int delay = noDelay ? 0 : 1000;
        // Posted on a new Handler rather than handler, so removing skipRunnable in
        // initBooksAndStart never cancels this tag-1 task.
        new Handler().postDelayed(new SkipCountdown(this, 1), delay);
    }

    @Override
    public final void onRequestResult(int muid, String curChapter,
                                       JSONArray statuses, String fullName) {
        // 55 is the book info request sent by initBooksAndStart()
        if (muid == 55) {
            // A null array skips the state update; the toast below is shown and main still opens
            // with the placeholder state.
            if (null != statuses) {
                // The reply is a positional array; optInt and optString return 0 or "" for missing
                // or non-matching entries, so a short array leaves those fields at defaults.
                int cur = statuses.optInt(0, 0);
                int total = statuses.optInt(1, 0);
                statuses.optInt(2, 0);
                statuses.optInt(3, 0);
                statuses.optInt(4, 0);
                statuses.optInt(5, 0);
                statuses.optInt(6, 0);
                statuses.optInt(7, 0);
                statuses.optInt(8, 0);
                statuses.optInt(9, 0);
                statuses.optInt(10, 0);
                int position = statuses.optInt(11, 0);
                int bookId = statuses.optInt(12, 0);
                int bookLevel = statuses.optInt(13, 0);
                int score = statuses.optInt(14, 0);
                statuses.optInt(15, 0);
                int fontSize = statuses.optInt(16, 0);
                int bookmarkPage = statuses.optInt(17, 0);
                int pageIndex = statuses.optInt(18, 0);
                statuses.optInt(19, 0);
                statuses.optInt(20, 0);
                int chapterIndex = statuses.optInt(21, 0);
                String bName = statuses.optString(22, "");
                String bAuthor = statuses.optString(23, "");
                String bookPic = statuses.optString(24, "");
                String bookPicUrl = statuses.optString(25, "");
                // Any value above 0 at index 33 marks the book as loaded.
                int loaded = statuses.optInt(33, 0);

                MainApp.adManager.progress = cur;
                MainApp.adManager.totalPages = total;
                MainApp.adManager.position = position;
                MainApp.adManager.bookId = bookId;
                MainApp.adManager.bookLevel = bookLevel;
                MainApp.adManager.score = score;
                MainApp.adManager.fontSize = fontSize;
                MainApp.adManager.bookmarkPage = bookmarkPage;
                MainApp.adManager.pageIndex = pageIndex;
                MainApp.adManager.coverUrl = bookPic;
                MainApp.adManager.bookTitle = bName;
                MainApp.adManager.author = bAuthor;
                MainApp.adManager.loaded = loaded > 0;
                MainApp.adManager.chapterIndex = chapterIndex;

                // The cover file name from index 24 is joined to cacheDir; index 25 holds the URL
                // to fetch it from.
                String file = RequestParams.buildPath(new StringBuilder(), cacheDir, bookPic);
                File f = new File(file);
                // A cover path that resolves outside cacheDir is neither checked nor downloaded;
                // the flow goes straight to main.
                if (!isInsideCacheDir(f)) {
                    goToMain();
                } else if (!f.exists() || !f.isFile()
                        || f.length() <= 0) {
                    // Downloads only when the file is missing, not a regular file, or empty,
                    // passing the URL and the target path in that order.
                    new ImageLoadTask(new CallbackRouter(2, this))
                            .executeOnExecutor(HttpPostTask.cachedExecutor, new String[]{
                                    bookPicUrl, file});
                } else
                    goToMain();
                // Returning here keeps the failure toast below for the case where statuses is
                // null.
                return;
            }
            Toast.makeText(Advert.this, "未能获取书本信息，请您重新选书或稍后再试。",
                    Toast.LENGTH_LONG).show();
            goToMain();
        }
    }
}
