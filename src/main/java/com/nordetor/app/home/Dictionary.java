/*
 * Looks up a word and shows its dictionary entry in a fragment. onRequestResult fills the shared
 * ProgressInfo held in MainApp.adManager.homeSection from one of several JSON result layouts. Each
 * non-empty field becomes a titled UnitItem with a sortOrder, and the entry is then passed to
 * showEntry. showEntry renders that shared entry: it sets the headword, takes the word's audio
 * from a file under audioDir or from a URL, loads the image, prepares the video and rebuilds the
 * definition groups. onViewCreated must run before showEntry, because it resolves audioDir and
 * binds every view that showEntry touches; it also re-renders any homeSection left from an earlier
 * visit.
 */
package com.nordetor.app.home;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.DownloadTask;
import com.nordetor.mjxqyy.utilitis.HttpRequestTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.player.video.CustomVideoView;
import app.ads2.ReadingState;
import app.ads.TaggedPreparedListener;
import app.dispatch.TaskRunner;
import VeldaLix.MultiTypeHolder;
import app.core.RequestParams;
import adapter.MediaCompletionHandler;
import adapters.TaskDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in public fields; it passes itself to the listener and task objects
 * it creates, and results come back through onRequestResult.
 */
public class Dictionary extends BaseFragment {
    /**
     * Holds one framed vertical LinearLayout for each run of consecutive items that share a
     * sortOrder; showEntry empties and refills it on every render.
     */
    public LinearLayout definitionContainer;
    /**
     * Made visible by showEntry when the entry names a video or an image, and hidden when it names
     * neither.
     */
    public FrameLayout videoContainer;
    public ImageView wordImage;
    /**
     * Headword line. When the entry has audio it also carries a speaker drawable, and its tag
     * holds the local path or URL of that audio.
     */
    public TextView wordView;
    public EditText inputEdit;
    /**
     * Visible only when showEntry has given wordVideo a path, either a local cached file or a
     * proxied remote URL.
     */
    public TextView playVideoView;
    public CustomVideoView wordVideo;
    public Button clearButton;
    public View splitView;
    public Button addWordButton;
    public ScrollView queryScroll;
    public ProgressBar loadingBar;
    /**
     * Created in onViewCreated and stopped, released and set to null in onDestroyView. It stays
     * null if onViewCreated returns before creating it.
     */
    public MediaPlayer mediaPlayer;
    public AnimationDrawable speakerAnimation;
    /**
     * One instance is shared by the headword and every example line. Each view gets the audio path
     * or URL as its tag before this listener is attached.
     */
    public AudioPlayClickListener audioClickListener;

    /**
     * The type-78 branch of onRequestResult handles a result only when its tag equals this value;
     * results carrying any other tag are ignored.
     */
    public String requestTag;

    /**
     * These four values are filled from the first four elements of a type-78 result, with "" for
     * missing ones. subscriptionKey and region are then sent as headers of the online lookup.
     */
    public String apiUrl;
    public String secondaryField;
    public String subscriptionKey;
    public String region;

    /**
     * The word now on screen; it is copied into homeSection.word and is the start of every display
     * text built in onRequestResult.
     */
    public String currentWord;
    public int sourceType;

    /**
     * Chooses the direction of the online lookup: true looks up from Chinese into English, false
     * from English into Chinese.
     */
    public boolean isChineseSource;
    public int lookupMode;

    /**
     * Video position recorded by onPause. Zero means nothing is resumed, either because the video
     * was not playing or because the page was just created.
     */
    public int savedPosition;
    /**
     * Per-book directory, ending in a separator, in which word, example and image files are
     * stored; isInsideAudioDir confines those file names to it.
     */
    public String audioDir;
    /**
     * When true, the next playAudio call plays the audio immediately and then clears this flag, so
     * only one render auto-plays.
     */
    public boolean autoPlayPending;
    /** Set once the word's video has played, so its player is set up only the first time. */
    public boolean playedOnce;


    /**
     * Nothing is started when text or text1_word is empty. The result is delivered to a
     * DismissListener bound to viewer.
     */
    public static void requestTranslation(Dictionary viewer, String text, String text1_word, String text2_word, String text3_tag) {
        // The four strings are handed to the DownloadTask in the same order, and the task runs on
        // the shared cached executor, so several such requests can be in flight at once.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text1_word))
            new DownloadTask(1, new DismissListener(viewer))
                    .executeOnExecutor(HttpPostTask.cachedExecutor, text, text1_word, text2_word, text3_tag);
    }

    /**
     * Both paths are made canonical before they are compared, so ".." segments and symbolic links
     * are resolved first. For example, with audioDir "/f/book7/audio/", the name "../x.mp3"
     * resolves to "/f/book7/x.mp3" and is rejected. The separator is appended because a canonical
     * path drops its trailing slash; without it a sibling such as "/f/book7/audio2/a" would match,
     * and audioDir itself is never accepted. If either path cannot be resolved the answer is
     * false.
     */
    private boolean isInsideAudioDir(String path) {
        try {
            String base = new File(this.audioDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gives an example-sentence line a 14dp speaker icon and stores audioPath as its tag for the
     * shared click listener. setBounds is required because setCompoundDrawables, unlike the
     * intrinsic-bounds variant, draws the drawable at the bounds it already has.
     */
    public final void setupAudioButton(TextView view, String audioPath) {
        Drawable drawable = this.getResources().getDrawable(R.drawable.animation_playaudio);
        int size = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp14);
        drawable.setBounds(0, 0, size, size);
        view.setCompoundDrawablePadding(0);
        view.setCompoundDrawables(drawable, null, null, null);
        view.setTag(audioPath);
        view.setOnClickListener(this.audioClickListener);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "Dictionary";
        // The view is inflated without being attached to container, since the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_dictionary, container, false);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The null check matters because onViewCreated may return before the player is created.
        // Once released, a player cannot be reused, so the field is cleared.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The position is kept only when the video was actually playing. A video paused by the
        // user stores 0, so onResume leaves it paused.
        boolean wasPlaying = this.wordVideo.isPlaying();
        this.wordVideo.pause();
        this.savedPosition = wasPlaying ? this.wordVideo.getCurrentPosition() : 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The video restarts only when onPause recorded a nonzero position; it seeks there before
        // starting.
        if (this.savedPosition != 0) {
            this.wordVideo.seekTo(this.savedPosition);
            this.wordVideo.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.reportPage(MainApp.adManager.bookTitle, "词典查询");


        // Both are reset each time the view is created, so a new view neither resumes an old
        // position nor auto-plays.
        this.savedPosition = 0;
        this.autoPlayPending = false;
        // audioDir is built through RequestParams.buildPath from the app files path plus "/book",
        // the current bookId and "/audio/", so each book keeps its own media files.
        this.audioDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                MainApp.adManager.bookId, "/audio/");
        File audioDirFile = new File(this.audioDir);
        // If the directory is missing and cannot be created, the method returns here. No view is
        // bound and no listener is attached, and mediaPlayer stays null.
        if (!audioDirFile.exists()) {
            if (!audioDirFile.mkdirs()) return;
        }

        // 初始化需要的控件
        this.clearButton = (Button) rootView.findViewById(R.id.btClear);
        this.splitView = rootView.findViewById(R.id.vvSplit);
        this.inputEdit = (EditText) rootView.findViewById(R.id.edInput);
        Button queryButton = (Button) rootView.findViewById(R.id.btQuery);
        this.wordView = (TextView) rootView.findViewById(R.id.tvWord);
        this.wordImage = (ImageView) rootView.findViewById(R.id.ivWord);
        this.playVideoView = (TextView) rootView.findViewById(R.id.tvPlayvideo);
        this.wordVideo = (CustomVideoView) rootView.findViewById(R.id.vvWord);
        this.queryScroll = (ScrollView) rootView.findViewById(R.id.svQuery);
        this.definitionContainer = (LinearLayout) rootView.findViewById(R.id.llDef);
        this.videoContainer = (FrameLayout) rootView.findViewById(R.id.flVideo);
        this.addWordButton = (Button) rootView.findViewById(R.id.btAddword);
        this.loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        // 初始化视图状态
        this.queryScroll.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.GONE);

        this.wordVideo.initMediaController();
        // The size declared for the video in the layout is copied into the player's videoWidth and
        // videoHeight. The same params object is then set on both the video and the image, so they
        // occupy the same box.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.wordVideo.getLayoutParams();
        this.wordVideo.videoWidth = layoutParams.width;
        this.wordVideo.videoHeight = layoutParams.height;
        this.wordVideo.setOnTouchListener(new GameTouchListener(4, this.wordVideo));
        this.wordVideo.setLayoutParams(layoutParams);
        this.wordImage.setLayoutParams(layoutParams);
        this.wordVideo.setVisibility(View.GONE);
        this.wordImage.setVisibility(View.GONE);
        this.clearButton.setVisibility(View.GONE);
        this.splitView.setVisibility(View.GONE);
        this.playVideoView.setVisibility(View.GONE);
        // A fresh player is made for each created view and released in onDestroyView.
        this.mediaPlayer = new MediaPlayer();
        this.audioClickListener = new AudioPlayClickListener(this);

        // 为一些控件添加监听
        queryButton.setOnClickListener(new SearchClickListener(this));
        this.clearButton.setOnClickListener(new ClearSearchListener(this));
        this.playVideoView.setOnClickListener(new ListHolder(this));
        this.wordVideo.setOnCompletionListener(new MediaCompletionHandler(8, this));
        this.wordVideo.setMyPreparedListener(new TaggedPreparedListener(7, this));
        this.wordVideo.setOnErrorListener(new MediaErrorListener(1, this));
        this.addWordButton.setOnClickListener(new CompletionHandler(this));
        // A lookup result still held in the shared state is drawn again at once, so returning to
        // this page shows the last entry without a new request.
        if (MainApp.adManager.homeSection != null) {
            this.showEntry(MainApp.adManager.homeSection);
            return;
        }

    }

    /**
     * Gives the headword a 16dp speaker icon with 8dp padding and stores audioFile, which may be a
     * local path or a URL, as its tag. Playback starts only when autoPlayPending is set, by
     * calling the shared listener directly on wordView.
     */
    public final void playAudio(String audioFile) {
        Drawable drawable = this.getResources().getDrawable(R.drawable.animation_playaudio);
        int size = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
        drawable.setBounds(0, 0, size, size);
        this.wordView.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
        this.wordView.setCompoundDrawables(drawable, null, null, null);
        this.wordView.setTag(audioFile);
        this.wordView.setOnClickListener(this.audioClickListener);
        if (this.autoPlayPending) {
            this.audioClickListener.onClick(this.wordView);
            // The flag is cleared after the click, so later calls, for example after a download
            // finishes, do not play again.
            this.autoPlayPending = false;
        }
    }

    /**
     * Renders progress into the views bound by onViewCreated. It reads audioName, audioUrl,
     * imageName and videoName with length(), so for an entry to render these must be non-null
     * strings. Every call rebuilds the definition area from scratch.
     */
    public final void showEntry(ProgressInfo progress) {
        this.currentWord = progress.word;
        this.inputEdit.setText(this.currentWord);
        this.wordView.setText(progress.displayText);
        // The add-word button appears only for a positive wordId; a local record without one gets
        // 0 from optInt and hides the button.
        if (progress.wordId > 0) {
            this.addWordButton.setVisibility(View.VISIBLE);
        }else {
            this.addWordButton.setVisibility(View.GONE);
        }
        if (progress.videoName.length() > 0 || progress.imageName.length() > 0) {
            this.videoContainer.setVisibility(View.VISIBLE);
        } else {
            this.videoContainer.setVisibility(View.GONE);
        }

        // The audio source is chosen in order: a local name that stays inside audioDir comes
        // first, then an audioUrl longer than 3 characters played straight from the network, then
        // no audio at all. For example, audioName "" with a valid URL reaches playAudio(url), and
        // a name such as "../a.mp3" skips the local branch entirely.
        if (progress.audioName.length() > 0 && this.isInsideAudioDir(this.audioDir + progress.audioName)) {
            String audioFilePath = this.audioDir + progress.audioName;
            File audioFile = new File(audioFilePath);
            // A missing or empty local file is downloaded to the same path. The previous entry's
            // icon and listener are removed; the button is set up when the download ends.
            if (!audioFile.exists() || !audioFile.isFile() || audioFile.length() <= 0L) {
                this.wordView.setCompoundDrawables(null, null, null, null);
                this.wordView.setOnClickListener(null);
                // Nothing is downloaded unless the URL is longer than 3 characters, so a short or
                // empty audioUrl leaves the headword without audio.
                if (progress.audioUrl.length() > 3) {
                    new DownloadTask(0, new TaskDispatcher(this, audioFilePath, 13))
                            .executeOnExecutor(HttpPostTask.cachedExecutor, progress.audioUrl, audioFilePath);
                }
            } else {
                // A non-empty local file is used directly, with no network request.
                this.playAudio(audioFilePath);
            }
        } else if (progress.audioUrl.length() > 3) {
            this.playAudio(progress.audioUrl);
        } else {
            this.wordView.setCompoundDrawables(null, null, null, null);
            this.wordView.setOnClickListener(null);
        }

        boolean needDownload;
        // The image follows the same containment rule as the audio. The image view is shown even
        // while a download is pending, and an existing non-empty file is decoded straight into it.
        // needDownload is reused below for the video.
        if (progress.imageName.length() > 0 && this.isInsideAudioDir(this.audioDir + progress.imageName)) {
            File imageFile = new File(this.audioDir + progress.imageName);
            needDownload = !imageFile.exists() || !imageFile.isFile() || imageFile.length() <= 0L;
            this.wordImage.setVisibility(View.VISIBLE);
            if (needDownload) {
                new ImageLoadTask(new DismissListener(this))
                        .executeOnExecutor(HttpPostTask.cachedExecutor, progress.imageUrl, this.audioDir + progress.imageName);
            } else {
                this.wordImage.setImageBitmap(BitmapFactory.decodeFile(this.audioDir + progress.imageName));
            }
        } else {
            this.wordImage.setVisibility(View.GONE);
        }

        String proxyUrl;
        // The video is considered only when MainApp.adsDisabled is false and videoName is longer
        // than 2 characters. The cache path joins videoCacheDir, bookId, "_" and the name; for
        // example, bookId 7 and "cat.mp4" give "<cacheDir>7_cat.mp4".
        if (!MainApp.adsDisabled && progress.videoName != null && progress.videoName.length() > 2) {
            String localVideoPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + progress.videoName;
            File localVideoFile = new File(localVideoPath);
            needDownload = !localVideoFile.exists() || !localVideoFile.isFile() || localVideoFile.length() <= 0L;
            if (needDownload) {
                String videoUrl = progress.videoUrl;
                String videoName = progress.videoName;
                // Without both a URL and a name there is nothing to stream, so the play control
                // stays hidden.
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoName)) {
                    // The file name is added with "&", so it joins a query string already present
                    // in videoUrl. The result is routed through the app's proxy server, and the
                    // player is given the proxy URL.
                    String videoUrlFull = videoUrl + "&filename=" + videoName;
                    proxyUrl = MainApp.getProxyServer().getProxyUrl(videoUrlFull);
                    // Only the path is set and the play control shown; the video does not start
                    // here.
                    this.wordVideo.setVideoPath(proxyUrl);
                    this.playVideoView.setVisibility(View.VISIBLE);
                } else {
                    this.playVideoView.setVisibility(View.GONE);
                }
            } else {
                this.wordVideo.setVideoPath(localVideoPath);
                this.playVideoView.setVisibility(View.VISIBLE);
            }
        } else {
            this.playVideoView.setVisibility(View.GONE);
        }

        // The casts hold because the only children ever added to definitionContainer are the group
        // LinearLayouts made below. Each group's children are removed before the groups themselves
        // are removed.
        for (int childIndex = 0; childIndex < this.definitionContainer.getChildCount(); ++childIndex) {
            LinearLayout childLayout = (LinearLayout) this.definitionContainer.getChildAt(childIndex);
            if (childLayout != null) {
                childLayout.removeAllViews();
            }
        }

        this.definitionContainer.removeAllViews();
        LinearLayout groupLayout = null;
        // Starting at -1 makes the first item open a new group, because every sortOrder assigned
        // in onRequestResult is 0 or more. Only consecutive equal values share a group: sortOrders
        // 0,0,1,3,3 give groups [0,0], [1] and [3,3], while 0,1,0 give three groups.
        int lastSortOrder = -1;

        for (int itemIndex = 0; itemIndex < progress.items.size(); ++itemIndex) {
            UnitItem unitItem = (UnitItem) progress.items.get(itemIndex);
            // Items with the same sort order share one framed group
            if (lastSortOrder != unitItem.sortOrder) {
                groupLayout = new LinearLayout(this.activity);
                groupLayout.setOrientation(LinearLayout.VERTICAL);
                groupLayout.setBackgroundResource(R.drawable.shape_item_view);
                groupLayout.setPadding(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                // -1 is MATCH_PARENT in both directions.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.setMargins(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                groupLayout.setLayoutParams(params);
                this.definitionContainer.addView(groupLayout);
            }
            lastSortOrder = unitItem.sortOrder;
            // groupLayout can be null only when the first item's sortOrder is -1, and such items
            // are skipped rather than drawn.
            if (groupLayout != null) {
                TextView titleView = new TextView(this.activity);
                titleView.setPadding(0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, 0);
                titleView.setTextColor(Color.BLACK);
                titleView.setText(unitItem.title);
                groupLayout.addView(titleView);

                // Tracks the last text line drawn for this item, since an audio marker attaches to
                // it. It is reset for each item, so a marker appearing before any text in an item
                // is ignored.
                TextView lineView = null;
                for (int lineIndex = 0; lineIndex < unitItem.lines.size(); ++lineIndex) {
                    // Lines are trimmed and blank ones are skipped. The empty translation lines
                    // added for examples without one therefore draw nothing, and "##" alone, being
                    // only 2 characters, would be drawn as text.
                    String line = ((String) unitItem.lines.get(lineIndex)).trim();
                    String audioUrl = "";
                    if (!line.equals("")) {
                        // A line of the form ##file##url adds an audio button to the previous line
                        if (line.length() > 2 && line.startsWith("##")) {
                            if (lineView != null) {
                                // Parsing example: "##ex1.mp3##u" gives audioName "ex1.mp3" and
                                // audioUrl "u", and "##ex1.mp3" gives a name with no URL. In
                                // "####u" the inner separator sits at index 0, which is not above
                                // 0, so the name stays "##u" and the URL stays "".
                                String audioName = line.substring(2);
                                int separator = audioName.indexOf("##");
                                if (separator > 0) {
                                    audioUrl = audioName.substring(separator + 2);
                                    audioName = audioName.substring(0, separator);
                                }

                                String audioPath = RequestParams.buildPath(new StringBuilder(), this.audioDir, audioName);
                                boolean inAudioDir = this.isInsideAudioDir(audioPath);
                                File audioFile = new File(audioPath);
                                // A local non-empty file inside audioDir gets its button at once.
                                // Otherwise the file is downloaded only if a URL was given, and a
                                // name escaping audioDir gets no button at all.
                                if (inAudioDir && audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                                    this.setupAudioButton(lineView, audioPath);
                                } else if (inAudioDir && audioUrl.length() > 0) {
                                    // The target line view travels with the download task, so its
                                    // button can be attached to the right line later.
                                    new DownloadTask(0, new MultiTypeHolder(this, audioPath, lineView, 12))
                                            .executeOnExecutor(HttpPostTask.cachedExecutor, audioUrl, audioPath);
                                }
                            }
                        } else {
                            // Underlined spans are wrapped in a colour tag. The markup is
                            // interpreted only when unitItem.free is true; otherwise setText shows
                            // the tags as literal text.
                            String replacedLine = line.replace("<u>", "<u><font color=\"#F96037\">").replace("</u>", "</font></u>");
                            lineView = new TextView(this.activity);
                            lineView.setPadding(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            lineView.setTextColor(this.getResources().getColor(R.color.colorLightBlack));
                            if (unitItem.free) {
                                lineView.setText(Html.fromHtml(replacedLine));
                            } else {
                                lineView.setText(replacedLine);
                            }

                            groupLayout.addView(lineView);
                        }
                    }
                }
            }
        }

        // The scroll area is revealed only after the groups are rebuilt. The TaskRunner is posted
        // to wordView, so it runs on the UI thread after this method returns.
        this.queryScroll.setVisibility(View.VISIBLE);
        this.wordView.post(new TaskRunner(12, this));
    }

    @Override
    public final void onRequestResult(int type, String type_tag, JSONArray resultArray, String message) {
        // Results are dispatched on type: 78, 72 and 104 each have a branch, and any other type is
        // ignored.
        if (type == 78) {
            if (type_tag.equals(this.requestTag)) {
                ReadingState state = MainApp.adManager;
                ProgressInfo entry = state.homeSection;
                // The shared entry is created on first use; otherwise the existing one is passed
                // through reset() before new items are added to it.
                if (entry == null) {
                    state.homeSection = new ProgressInfo();
                } else {
                    entry.reset();
                }
                MainApp.adManager.homeSection.word = this.currentWord;
                this.apiUrl = resultArray.optString(0, "");
                this.secondaryField = resultArray.optString(1, "");
                this.subscriptionKey = resultArray.optString(2, "");
                this.region = resultArray.optString(3, "");
                // Element 4 is the word's local record. When it exists, everything is built from
                // it and the method returns; when it is absent, the online lookup below is sent
                // instead.
                JSONArray wordData = resultArray.optJSONArray(4);
                if (wordData != null) {
                    // The record is read by fixed position: 0 and 1 phonetics, 2 to 7 audio, image
                    // and video names and URLs, 9 to 26 text sections, and 27 the word id.
                    // Position 8 is not read.
                    String usPhonetic = wordData.optString(0, "");
                    String ukPhonetic = wordData.optString(1, "");
                    MainApp.adManager.homeSection.audioName = wordData.optString(2, "");
                    MainApp.adManager.homeSection.audioUrl = wordData.optString(3, "");
                    MainApp.adManager.homeSection.imageName = wordData.optString(4, "");
                    MainApp.adManager.homeSection.imageUrl = wordData.optString(5, "");
                    MainApp.adManager.homeSection.videoName = wordData.optString(6, "");
                    MainApp.adManager.homeSection.videoUrl = wordData.optString(7, "");
                    // The display text depends on which phonetics exist. With both, buildPath
                    // joins the word, the first label and us, the second label and uk. With one,
                    // it is the word, a space and that phonetic, so "cat" with us "kæt" and no uk
                    // gives "cat kæt". With neither, it is the word alone.
                    String displayText = usPhonetic.length() > 0 && ukPhonetic.length() > 0
                            ? RequestParams.buildPath(new StringBuilder().append(this.currentWord)
                            .append(" \u7f8e: ").append(usPhonetic).append("  \u82f1:"), ukPhonetic, "")
                            : usPhonetic.length() > 0 ? this.currentWord + " " + usPhonetic
                            : ukPhonetic.length() > 0 ? this.currentWord + " " + ukPhonetic : this.currentWord;
                    MainApp.adManager.homeSection.displayText = displayText;
                    String meanings = wordData.optString(9, "");
                    String examples = wordData.optString(10, "");
                    String exampleAudios = wordData.optString(11, "");
                    String exampleAudioUrls = wordData.optString(12, "");
                    String syllables = wordData.optString(13, "");
                    String inflections = wordData.optString(14, "");
                    String synonyms = wordData.optString(15, "");
                    String antonyms = wordData.optString(16, "");
                    String homophones = wordData.optString(17, "");
                    String derivation = wordData.optString(18, "");
                    String wordRoot = wordData.optString(19, "");
                    String prefix = wordData.optString(20, "");
                    String suffix = wordData.optString(21, "");
                    String collocations = wordData.optString(22, "");
                    String mnemonic = wordData.optString(23, "");
                    String distinction = wordData.optString(24, "");
                    String phonics = wordData.optString(25, "");
                    String funMemo = wordData.optString(26, "");
                    MainApp.adManager.homeSection.wordId = wordData.optInt(27, 0);
                    // Meanings are split on "^", and the regex needs the backslashes because "^"
                    // alone is an anchor. For example, "n. cat^v. throw up" becomes two lines.
                    if (meanings.trim().length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u91ca\u4e49\u3011", false);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        String[] parts = meanings.split("\\^");
                        for (String part : parts) {
                            item.addLine(part);
                        }
                    }
                    // Examples are kept only when longer than 5 characters after trimming. They
                    // share sortOrder 0 with the meanings, so both appear in one framed group.
                    if (examples.trim().length() > 5) {
                        UnitItem item = new UnitItem("\u3010\u4f8b\u53e5\u3011", true);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        String[] sentences = examples.split("\r\n");
                        String[] audioNames = exampleAudios.split("##");
                        String[] audioUrls = exampleAudioUrls.split("##");
                        for (int index = 0; index < sentences.length; index++) {
                            String sentence = sentences[index];
                            String audioName = index < audioNames.length ? audioNames[index] : "";
                            String audioUrl = index < audioUrls.length ? audioUrls[index] : "";
                            int separator = sentence.indexOf("##");
                            String translation;
                            if (separator >= 0) {
                                String original = sentence.substring(0, separator);
                                separator += 2;
                                translation = sentence.substring(separator);
                                sentence = original;
                            } else {
                                translation = "";
                            }
                            item.addLine(sentence);
                            item.addLine("##" + audioName + "##" + audioUrl);
                            item.addLine(translation);
                        }
                    }
                    // Each remaining field becomes a one-line item. Equal sortOrders group them:
                    // synonyms, antonyms and homophones share 3, and root, prefix and suffix share
                    // 5.
                    if (syllables.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u97f3\u8282\u3011", false);
                        item.sortOrder = 1;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(syllables);
                    }
                    if (inflections.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u53d8\u5316\u3011", false);
                        item.sortOrder = 2;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(inflections);
                    }
                    if (synonyms.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u8fd1\u4e49\u8bcd\u3011", false);
                        item.sortOrder = 3;
                        MainApp.adManager.homeSection.items.add(item);
                        // Entries separated by "##" are joined with ". " instead, so "big##large"
                        // shows as "big. large".
                        item.addLine(synonyms.replace("##", ". "));
                    }
                    if (antonyms.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u53cd\u4e49\u8bcd\u3011", false);
                        item.sortOrder = 3;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(antonyms.replace("##", ". "));
                    }
                    if (homophones.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u540c\u97f3\u8bcd\u3011", false);
                        item.sortOrder = 3;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(homophones.replace("##", ". "));
                    }
                    if (derivation.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u8bcd\u4e49\u63a8\u5bfc\u3011", false);
                        item.sortOrder = 4;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(derivation);
                    }
                    if (wordRoot.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u8bcd\u6839\u3011", false);
                        item.sortOrder = 5;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(wordRoot);
                    }
                    if (prefix.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u524d\u7f00\u3011", false);
                        item.sortOrder = 5;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(prefix);
                    }
                    if (suffix.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u540e\u7f00\u3011", false);
                        item.sortOrder = 5;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(suffix);
                    }
                    if (collocations.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u642d\u914d\u3011", false);
                        item.sortOrder = 6;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(collocations);
                    }
                    if (mnemonic.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u52a9\u8bb0\u3011", false);
                        item.sortOrder = 7;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(mnemonic);
                    }
                    if (distinction.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u8fa8\u6790\u3011", false);
                        item.sortOrder = 8;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(distinction);
                    }
                    if (phonics.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u62fc\u8bfb\u3011", false);
                        item.sortOrder = 9;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(phonics);
                    }
                    if (funMemo.length() > 0) {
                        UnitItem item = new UnitItem("\u3010\u8da3\u8bb0\u3011", false);
                        item.sortOrder = 10;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(funMemo);
                    }
                    // A local record ends here, so the online lookup is not sent.
                    this.showEntry(MainApp.adManager.homeSection);
                    return;
                }
                // No local entry: fall back to the online dictionary lookup
                String lookupUrl = this.isChineseSource
                        ? "https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=zh-Hans&to=en"
                        : "https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=en&to=zh-Hans";
                // The content headers are set first, then the subscription key and region taken
                // from this result. The body is a one-element JSON array; for the word "cat" it is
                // [{"Text":"cat"}].
                HashMap headers = RequestParams.newParams("Content-Encoding", "gzip", "Content-Type",
                        "application/json");
                headers.put("Ocp-Apim-Subscription-Key", this.subscriptionKey);
                headers.put("Ocp-Apim-Subscription-Region", this.region);
                JSONArray body = new JSONArray();
                JSONObject textObject = new JSONObject();
                try {
                    textObject.put("Text", this.currentWord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.put(textObject);
                String bodyText = body.toString();
                // The URL, headers and body go through the constructor, so the task is started
                // with no arguments. Its outcome goes to a DismissListener bound to this fragment.
                new HttpRequestTask(lookupUrl, headers, bodyText, new DismissListener(this))
                        .executeOnExecutor(HttpPostTask.cachedExecutor, new String[0]);
            }
        } else if (type == 72) {
            if (MainApp.adManager.homeSection != null) {
                String word = this.currentWord;
                String tip;
                // message must be non-null here. "OK" sets wordListChanged in the shared state and
                // builds a success tip around the word; any other message builds a failure tip.
                // Nothing happens when homeSection is null.
                if (message.equals("OK")) {
                    MainApp.adManager.wordListChanged = true;
                    tip = RequestParams.buildPath("\u6dfb\u52a0\u5355\u8bcd\u201c", word,
                            "\u201d\u6210\u529f\u3002");
                } else {
                    tip = RequestParams.buildPath("\u672a\u80fd\u6b63\u786e\u6dfb\u52a0\u5355\u8bcd\u201c",
                            word, "\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                }
                Toast.makeText(this.activity, tip, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (type == 104 && MainApp.adManager.homeSection != null) {
            if (resultArray != null && resultArray.length() > 0) {
                // Element 0 selects the layout. Element 1 holds the word audio URL at 1, the
                // translation at 2 and the text audio URL at 3. audioName is cleared, so showEntry
                // takes the URL branch and no local file is used.
                int resultType = resultArray.optInt(0, 0);
                JSONArray header = resultArray.optJSONArray(1);
                String wordAudioUrl = header.optString(1, "");
                String translation = header.optString(2, "");
                String textAudioUrl = header.optString(3, "");
                MainApp.adManager.homeSection.audioName = "";
                // The translation item uses sortOrder 0, so it shares a group with the sortOrder-0
                // items added after it.
                if (translation.length() > 0) {
                    UnitItem item = new UnitItem("\u3010\u8bd1\u6587\u3011", false);
                    item.sortOrder = 0;
                    MainApp.adManager.homeSection.items.add(item);
                    item.addLine(translation);
                }
                // Layout 0 uses the text audio and reads pinyin, references, explanations and an
                // idiom object from elements 2 to 5.
                if (resultType == 0) {
                    MainApp.adManager.homeSection.audioUrl = textAudioUrl;
                    JSONArray pinyinArray = resultArray.optJSONArray(2);
                    JSONArray references = resultArray.optJSONArray(3);
                    JSONArray explanations = resultArray.optJSONArray(4);
                    JSONObject idiom = resultArray.optJSONObject(5);
                    StringBuilder builder = new StringBuilder();
                    // Readings are joined with a full-width semicolon, and the literal strings
                    // "null" and "NULL" are skipped.
                    if (pinyinArray != null && pinyinArray.length() > 0) {
                        for (int index = 0; index < pinyinArray.length(); index++) {
                            String pinyin = pinyinArray.optString(index, "");
                            if (pinyin != null && !pinyin.equals("null") && !pinyin.equals("NULL")) {
                                builder.append(pinyin);
                                builder.append("\uff1b");
                            }
                        }
                    }
                    // The trailing separator is removed, so readings "mā" and "ma" give the word
                    // followed by " [mā；ma]". With no usable reading, the word alone is shown.
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                        MainApp.adManager.homeSection.displayText = this.currentWord + " [" + builder + "]";
                    } else {
                        MainApp.adManager.homeSection.displayText = this.currentWord;
                    }
                    if (references != null && references.length() > 0) {
                        StringBuilder referenceText = new StringBuilder();
                        for (int index = 0; index < references.length(); index++) {
                            referenceText.append(references.optString(index, ""));
                            // Items built here are created with free set to true, so the "<br>"
                            // and "&nbsp;" markup in them is rendered as HTML.
                            referenceText.append("\uff1b<br>");
                        }
                        UnitItem item = new UnitItem("\u3010\u53c2\u8003\u91ca\u4e49\u3011", true);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(referenceText.toString());
                    }
                    // Each explanation ends with "<br>"; the item is created with free set to
                    // true, so the breaks are rendered as HTML.
                    if (explanations != null && explanations.length() > 0) {
                        StringBuilder explanationText = new StringBuilder();
                        for (int index = 0; index < explanations.length(); index++) {
                            explanationText.append(explanations.optString(index, ""));
                            explanationText.append("<br>");
                        }
                        UnitItem item = new UnitItem("\u3010\u89e3\u91ca\u3011", true);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(explanationText.toString());
                    }
                    // Each idiom key is optional and appears in this fixed order, indented with
                    // two non-breaking spaces and ending in "<br>". The usage text is read under
                    // the key spelled "grammer".
                    if (idiom != null) {
                        String idiomText;
                        if (idiom.optString("from", "").length() > 0) {
                            idiomText = "&nbsp;&nbsp;\u6765\u6e90\uff1a" + idiom.optString("from", "") + "<br>";
                        } else {
                            idiomText = "";
                        }
                        if (idiom.optString("grammer", "").length() > 0) {
                            idiomText = idiomText + "&nbsp;&nbsp;\u7528\u6cd5\uff1a" + idiom.optString("grammer", "") + "<br>";
                        }
                        if (idiom.optString("pinyin", "").length() > 0) {
                            idiomText = idiomText + "&nbsp;&nbsp;\u62fc\u97f3\uff1a" + idiom.optString("pinyin", "") + "<br>";
                        }
                        if (idiom.optString("explain", "").length() > 0) {
                            idiomText = idiomText + "&nbsp;&nbsp;\u542b\u4e49\uff1a" + idiom.optString("explain", "") + "<br>";
                        }
                        if (idiom.optString("example", "").length() > 0) {
                            idiomText = idiomText + "&nbsp;&nbsp;\u4f8b\u53e5\uff1a" + idiom.optString("example", "") + "<br>";
                        }
                        if (idiom.optString("synonyms", "").length() > 0) {
                            idiomText = idiomText + "&nbsp;&nbsp;\u540c\u4e49\uff1a" + idiom.optString("synonyms", "") + "<br>";
                        }
                        String fullIdiomText = idiom.optString("antonym", "").length() > 0
                                ? idiomText + "&nbsp;&nbsp;\u53cd\u4e49\uff1a" + idiom.optString("antonym", "") + "<br>" : idiomText;
                        UnitItem item = new UnitItem("\u3010\u6210\u8bed\u3011", true);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(fullIdiomText);
                    }
                } else if (resultType == 1) {
                    MainApp.adManager.homeSection.audioUrl = wordAudioUrl;
                    JSONArray definitions = resultArray.optJSONArray(2);
                    JSONObject wordForms = resultArray.optJSONObject(3);
                    JSONArray synonyms = resultArray.optJSONArray(4);
                    String phonetics;
                    if (definitions != null && definitions.length() > 0) {
                        StringBuilder builder = new StringBuilder();
                        phonetics = "";
                        for (int index = 0; index < definitions.length(); index++) {
                            JSONArray definition = definitions.optJSONArray(index);
                            if (definition != null) {
                                JSONObject symbols = definition.optJSONObject(0);
                                JSONArray partsOfSpeech = definition.optJSONArray(1);
                                JSONArray meaningGroups = definition.optJSONArray(2);
                                // The uk and us values are appended as labelled "[...]" parts,
                                // each followed by "/", and the last "/" is then removed. Both
                                // present give "(label)[a]/(label)[b]".
                                if (symbols != null) {
                                    if (symbols.optString("uk", "").length() > 0) {
                                        phonetics = phonetics + "(\u82f1\u97f3)[" + symbols.optString("uk", "") + "]/";
                                    }
                                    if (symbols.optString("us", "").length() > 0) {
                                        phonetics = phonetics + "(\u7f8e\u97f3)[" + symbols.optString("us", "") + "]/";
                                    }
                                    if (phonetics.length() > 0) {
                                        phonetics = phonetics.substring(0, phonetics.length() - 1);
                                    }
                                }
                                int groupCount = meaningGroups.length();
                                int partCount = partsOfSpeech.length();
                                // For example, parts ["n."] and groups [["cat","feline"]] give
                                // "n.&nbsp;cat；feline；<br>".
                                for (int group = 0; group < groupCount; group++) {
                                    StringBuilder line = new StringBuilder();
                                    JSONArray meanings = meaningGroups.optJSONArray(group);
                                    for (int meaningIndex = 0; meaningIndex < meanings.length(); meaningIndex++) {
                                        line.append(meanings.optString(meaningIndex, ""));
                                        line.append("\uff1b");
                                    }
                                    // Each meaning group becomes "pos&nbsp;m1；m2；<br>". The part
                                    // of speech is prefixed only while a matching entry exists, so
                                    // extra groups appear without one.
                                    if (group < partCount) {
                                        line.insert(0, partsOfSpeech.optString(group, "") + "&nbsp;");
                                    }
                                    builder.append(line);
                                    builder.append("<br>");
                                }
                            }
                            // After each definition, a full-width semicolon is appended to the
                            // phonetics text through buildPath.
                            phonetics = RequestParams.buildPath(phonetics, "\uff1b");
                        }
                        UnitItem item = new UnitItem("\u3010\u8bcd\u4e49\u3011", true);
                        item.sortOrder = 0;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(builder.toString());
                    } else {
                        phonetics = "";
                    }
                    // The phonetics follow the word after one space; with no definitions that
                    // space is followed by nothing.
                    MainApp.adManager.homeSection.displayText = this.currentWord + " " + phonetics;
                    // Each key (pl, third, ing, past, done, er, est) is optional. Its values are
                    // joined with "/" and the final "/" is removed, so ["a","b"] gives "a/b". An
                    // empty array gives an empty list.
                    if (wordForms != null) {
                        // The item is added even when wordForms has none of the keys. Its only
                        // line is then blank and skipped by showEntry, so just the title shows.
                        StringBuilder builder = new StringBuilder();
                        JSONArray plural = wordForms.optJSONArray("pl");
                        if (plural != null) {
                            builder.append("&nbsp;&nbsp;\u590d\u6570\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < plural.length(); index++) {
                                forms.append(plural.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray thirdPerson = wordForms.optJSONArray("third");
                        if (thirdPerson != null) {
                            builder.append("&nbsp;&nbsp;\u7b2c\u4e09\u4eba\u79f0\u5355\u6570\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < thirdPerson.length(); index++) {
                                forms.append(thirdPerson.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray presentParticiple = wordForms.optJSONArray("ing");
                        if (presentParticiple != null) {
                            builder.append("&nbsp;&nbsp;\u8fdb\u884c\u65f6\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < presentParticiple.length(); index++) {
                                forms.append(presentParticiple.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray pastTense = wordForms.optJSONArray("past");
                        if (pastTense != null) {
                            builder.append("&nbsp;&nbsp;\u8fc7\u53bb\u65f6\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < pastTense.length(); index++) {
                                forms.append(pastTense.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray pastParticiple = wordForms.optJSONArray("done");
                        if (pastParticiple != null) {
                            builder.append("&nbsp;&nbsp;\u5b8c\u6210\u65f6\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < pastParticiple.length(); index++) {
                                forms.append(pastParticiple.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray comparative = wordForms.optJSONArray("er");
                        if (comparative != null) {
                            builder.append("&nbsp;&nbsp;\u6bd4\u8f83\u7ea7\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < comparative.length(); index++) {
                                forms.append(comparative.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        JSONArray superlative = wordForms.optJSONArray("est");
                        if (superlative != null) {
                            builder.append("&nbsp;&nbsp;\u6700\u9ad8\u7ea7\uff1a");
                            StringBuilder forms = new StringBuilder();
                            for (int index = 0; index < superlative.length(); index++) {
                                forms.append(superlative.optString(index, ""));
                                forms.append("/");
                            }
                            builder.append(forms.substring(0, Math.max(0, forms.length() - 1)));
                            builder.append("<br>");
                        }
                        UnitItem item = new UnitItem("\u3010\u8bcd\u5f62\u53d8\u5316\u3011", true);
                        item.sortOrder = 1;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(builder.toString());
                    }
                    // Each synonym is followed by "/", so ["big","large"] gives "big/large/". The
                    // item is not free, so the text is shown as it stands.
                    if (synonyms != null && synonyms.length() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int index = 0; index < synonyms.length(); index++) {
                            builder.append(synonyms.optString(index, ""));
                            builder.append("/");
                        }
                        UnitItem item = new UnitItem("\u3010\u8fd1\u4e49\u8bcd\u3011", false);
                        item.sortOrder = 2;
                        MainApp.adManager.homeSection.items.add(item);
                        item.addLine(builder.toString());
                    }
                } else {
                    // Any other result type keeps only the translation item, if one was added, and
                    // shows the word with a fixed not-found message.
                    MainApp.adManager.homeSection.displayText = RequestParams.buildPath(new StringBuilder(),
                            this.currentWord, "  \u62b1\u6b49\uff0c\u6ca1\u6709\u67e5\u5230\u8fd9\u4e2a\u5355\u8bcd\u3002");
                }
                this.showEntry(MainApp.adManager.homeSection);
                return;
            }
            // An empty or missing result gets the same not-found text and adds no items.
            MainApp.adManager.homeSection.displayText = RequestParams.buildPath(new StringBuilder(), this.currentWord,
                    "  \u62b1\u6b49\uff0c\u6ca1\u6709\u67e5\u5230\u8fd9\u4e2a\u5355\u8bcd\u3002");
            this.showEntry(MainApp.adManager.homeSection);
        }
    }
}
