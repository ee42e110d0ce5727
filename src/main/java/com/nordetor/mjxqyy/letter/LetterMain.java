/*
 * Shows one entry at a time from the shared letter list as a learning page: a writing-demo video
 * or a picture, an optional word video, the word, its meaning, its phonetic text and up to two
 * audio clips. onViewCreated prepares the per-book audio and image folders, the two media players,
 * the views, the click handlers and the raw letter data, and then opens the starting entry.
 * showLetter is the single entry point for changing entries, and the navigation listeners call
 * back into it. It stops any sound, timer or recording left from the previous entry before filling
 * the views. onDestroyView releases the players, timers and recorder and sets a flag, so callbacks
 * that arrive later can skip the views.
 */
package com.nordetor.mjxqyy.letter;

import app.core.RequestParams;

import adapters.TaskDispatcher;

import adapter.LetterPlayClickListener;
import adapter.LetterWordsClickListener;
import adapter.LetterHideClickListener;
import adapter.LetterAudioClickListener;
import adapter.RetryClickListener;
import adapter.LetterCountdownTimer;
import adapter.LetterClickListener;
import adapter.MediaPreparedListener;
import adapter.NavClickListener;
import adapter.PlaybackErrorListener;
import adapter.LetterCompletionListener;
import adapter.PlayDemoClickListener;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.player.video.CustomVideoView;

import app.callbacks.CallbackRouter;

import app.ads2.BookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import appstate.ApiCodes;

public class LetterMain extends BaseFragment {
    /**
     * The same list object as ApiCodes.LETTERS, not a copy; its size sets the valid index range
     * and the total shown in the title.
     */
    public final ArrayList letters = ApiCodes.LETTERS;
    public TextView titleText;
    public TextView wordText;
    public TextView chineseText;
    public TextView phoneticText;
    public ImageView firstAudioIcon;
    public ImageView secondAudioIcon;
    public ImageView wordImage;
    public CustomVideoView brushVideo;
    public CustomVideoView wordVideo;
    public ImageView playVideoButton;
    public ImageView playVideo2View;
    public FrameLayout wordVideoLayout;
    public Button prevButton;
    public Button nextButton;
    public LinearLayout spellLayout;
    public RelativeLayout recordLayout;
    public TextView recordText;
    public RelativeLayout playRecordLayout;
    public ImageView playRecordButton;
    public ImageView recordButton;
    public TextView scoreText;
    public TextView commentText;

    /**
     * currentIndex, currentLetter and isLoaded are written together by showLetter whenever it
     * accepts an index.
     */
    public int currentIndex;
    public BookData currentLetter;
    public boolean isLoaded;
    /**
     * Created in onViewCreated and released and nulled in onDestroyView, so any code that uses
     * these players after the view is gone must check for null.
     */
    public MediaPlayer wordPlayer;
    public MediaPlayer recordPlayer;
    /**
     * Both flags are re-read from preferences on every showLetter call, so a changed setting takes
     * effect on the next entry.
     */
    public boolean letterSound;
    public boolean wordAnimate;
    public LetterCountdownTimer timer;
    public LetterCountdownTimer countdownTimer;

    public String audioDir;
    public String imageDir;
    public TaskDispatcher recorder;
    public AudioRecorder loadTask;
    public boolean isRecording;
    public int index;
    public int wordId;
    public int lastIndex;
    public boolean isPlayingRecord;
    /**
     * Stays null when the data file is missing or empty, or when reading it fails.
     */
    public byte[] letterData;
    public boolean recordingFlag;
    public boolean unusedFlag;
    /** Set when the view is destroyed, so late callbacks leave the views alone. */
    public boolean destroyed;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "LetterMain";
        return inflater.inflate(R.layout.fragment_lettermain, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (this.wordPlayer != null) {
            if (this.wordPlayer.isPlaying()) {
                this.wordPlayer.stop();
            }
            this.wordPlayer.release();
            this.wordPlayer = null;
        }
        if (this.recordPlayer != null) {
            if (this.recordPlayer.isPlaying()) {
                this.recordPlayer.stop();
            }
            this.recordPlayer.release();
            this.recordPlayer = null;
        }
        // This timer is cancelled but its reference is kept; only countdownTimer and loadTask are
        // nulled here.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        if (this.loadTask != null) {
            this.loadTask.release();
            this.loadTask = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        destroyed = false;

        byte[] data = null;
        String path;

        // The page title uses the current book title as the main title and a fixed subtitle.
        activity.setTitles(MainApp.adManager.bookTitle, "趣学字母");

        // The folder path is built from the app files directory, a book prefix, the current book
        // id and an audio suffix, so each book keeps its own cache.
        this.audioDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/audio/");
        File audioDirFile = new File(this.audioDir);
        if (audioDirFile.exists() || audioDirFile.mkdirs()) {
            this.imageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/img/");
            File imageDirFile = new File(this.imageDir);
            if (imageDirFile.exists() || imageDirFile.mkdirs()) {
                this.wordPlayer = new MediaPlayer();
                // These listener classes take a number that differs per player: 1 for this word
                // player, 2 for the brush video and 0 for the word video.
                this.wordPlayer.setOnPreparedListener(new MediaPreparedListener(this, 1));
                this.wordPlayer.setOnCompletionListener(new LetterCompletionListener(this, 1));
                this.recordPlayer = new MediaPlayer();
                this.titleText = rootView.findViewById(R.id.tvTitle);
                this.wordText = rootView.findViewById(R.id.tvWorden);
                this.chineseText = rootView.findViewById(R.id.tvWordcn);
                this.phoneticText = rootView.findViewById(R.id.tvPhonetic);
                this.firstAudioIcon = rootView.findViewById(R.id.ivAudio0);
                this.secondAudioIcon = rootView.findViewById(R.id.ivAudio1);
                this.wordImage = rootView.findViewById(R.id.ivWord);
                this.brushVideo = rootView.findViewById(R.id.vvBrush);
                this.wordVideo = rootView.findViewById(R.id.vvWord);
                this.playVideoButton = rootView.findViewById(R.id.ivPlayVideo);
                this.playVideo2View = rootView.findViewById(R.id.ivPlayVideo2);
                ProgressBar pbLoading = rootView.findViewById(R.id.pbLoading);
                ProgressBar pbLoading2 = rootView.findViewById(R.id.pbLoading2);
                FrameLayout videoLayout = rootView.findViewById(R.id.flVideo);
                this.wordVideoLayout = rootView.findViewById(R.id.flVideo2);
                this.prevButton = rootView.findViewById(R.id.btPre);
                this.nextButton = rootView.findViewById(R.id.btNxt);
                this.spellLayout = rootView.findViewById(R.id.llSpell);
                this.playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
                this.recordLayout = rootView.findViewById(R.id.rlRecord);
                this.recordText = rootView.findViewById(R.id.tvRecordText);
                this.playRecordButton = rootView.findViewById(R.id.ivPlayrecord);
                this.recordButton = rootView.findViewById(R.id.ivRecord);
                this.scoreText = rootView.findViewById(R.id.tvScore);
                this.commentText = rootView.findViewById(R.id.tvComment);
                // both video frames share a height of 0.56 times the available width
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                // The 40 pixels are removed from the screen width before scaling: for example, a
                // 1080-pixel-wide screen gives (1080 − 40) × 0.56 = 582.4, which is truncated to
                // 582.
                params.height = (int) ((MainApp.screenWidth - 40) * 0.56d);
                videoLayout.setLayoutParams(params);
                // The same params object is given to the second frame, so both frames get the
                // computed height.
                this.wordVideoLayout.setLayoutParams(params);

                this.brushVideo.setProgressBarVisibility(pbLoading, 8);
                this.wordVideo.setProgressBarVisibility(pbLoading2, 8);
                this.brushVideo.initMediaController();
                this.wordVideo.initMediaController();

                path = RequestParams.buildPath(new StringBuilder(), MainApp.filesDirPath, "/Letter.data");
                File file = new File(path);
                // The fetch is requested before the existence check, and the check then reads
                // whatever file is present at that moment.
                LetterDataLoader.fetchIfMissing(path);
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file)) {
                        // The buffer is sized by available(), and data is set only when at least
                        // one byte was read. An empty or missing file therefore leaves letterData
                        // null instead of an empty array.
                        if (fis.getChannel().size() != 0) {
                            byte[] buffer = new byte[fis.available()];
                            int bytesRead = fis.read(buffer);
                            fis.close();
                            if (bytesRead > 0) {
                                data = buffer;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                this.letterData = data;

                rootView.findViewById(R.id.ivBack).setOnClickListener(new LetterWordsClickListener(this));
                rootView.findViewById(R.id.ivMenu).setOnClickListener(new RetryClickListener(this));
                this.wordImage.setOnClickListener(new LetterClickListener(this));
                this.prevButton.setOnClickListener(new NavClickListener(this));
                this.nextButton.setOnClickListener(new LetterPlayClickListener(this));
                // The first entry shown is the fixed start index, not a saved position.
                showLetter(ApiCodes.START_INDEX);
            }
        }
    }

    /**
     * An index below 0 or past the last element is ignored and nothing changes. Otherwise all
     * playback, timers and any recorder left from the previous entry are stopped before the new
     * entry's views are filled.
     */
    public final void showLetter(int index) {
        if (index >= 0 && index <= this.letters.size() - 1) {
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.wordPlayer != null && this.wordPlayer.isPlaying()) {
                this.wordPlayer.stop();
            }
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
                this.countdownTimer = null;
            }
            if (this.loadTask != null) {
                this.loadTask.release();
                this.loadTask = null;
            }
            if (this.recordPlayer != null && this.recordPlayer.isPlaying()) {
                this.recordPlayer.stop();
            }
            // The word-video frame is shown here and may be hidden again further down when the
            // entry has no video name; the spelling panel always starts hidden.
            this.wordVideoLayout.setVisibility(View.VISIBLE);
            this.spellLayout.setVisibility(View.GONE);

            currentIndex = index;
            currentLetter = (BookData) this.letters.get(index);
            isLoaded = true;

            SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", 0);
            letterSound = preferences.getBoolean("AbdcLetterSound", true);
            wordAnimate = preferences.getBoolean("AbdcWordAnimate", true);

            int totalCount = letters.size();
            // The position is 1-based: for example, index 4 in a list of 10 entries shows 5/10.
            String titleStr = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", index + 1, totalCount);
            titleText.setText(titleStr);

            // An entry counts as a bare letter only when its position is 0 and its word is one
            // character long. Such an entry gets the writing-demo video; every other entry gets
            // the picture instead.
            if (currentLetter.position == 0 && currentLetter.word.length() == 1) {
                this.brushVideo.setVisibility(View.VISIBLE);
                this.wordImage.setVisibility(View.GONE);
                this.brushVideo.setOnCompletionListener(new LetterCompletionListener(this, 2));
                this.brushVideo.setMyPreparedListener(new MediaPreparedListener(this, 2));
                this.brushVideo.setOnErrorListener(new PlaybackErrorListener(this, 0));

                String videoPath = MainApp.videoCacheDir + MainApp.adManager.bookId
                        + "_" + currentLetter.videoId;
                File videoFile = new File(videoPath);
                // A cached file is used only if it is a regular, non-empty file. Otherwise the
                // video is streamed through the local proxy, with the file name appended to the
                // source URL as a filename parameter.
                if (videoFile.exists() && videoFile.isFile() && videoFile.length() > 0) {
                    this.playVideoButton.setVisibility(View.VISIBLE);
                    this.brushVideo.setVideoPath(videoPath);
                } else {
                    String sourceUrl = currentLetter.sourceUrl;
                    String videoId = currentLetter.videoId;
                    // When the source URL or the video id is empty, no video path is set for this
                    // entry.
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        if (!TextUtils.isEmpty(videoId)) {
                            videoId = MainApp.getProxyServer()
                                    .getProxyUrl(sourceUrl + "&filename=" + videoId);
                            this.playVideoButton.setVisibility(View.VISIBLE);
                            this.brushVideo.setVideoPath(videoId);
                        }
                    }
                }
                this.playVideoButton.setOnClickListener(new PlayDemoClickListener(this));
            } else {
                this.brushVideo.setVisibility(View.GONE);
                this.wordImage.setVisibility(View.VISIBLE);
                this.playVideoButton.setVisibility(View.GONE);

                String imagePath = imageDir + currentLetter.imageName;
                File imageFile = new File(imagePath);
                // A non-empty cached picture is decoded straight from disk. Otherwise a background
                // task downloads imageUrl to imagePath, and its result comes back through the
                // callback router with code 8.
                if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
                    this.wordImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                } else {
                    ImageLoadTask imageTask = new ImageLoadTask(new CallbackRouter(8, this));
                    imageTask.executeOnExecutor(HttpPostTask.cachedExecutor, currentLetter.imageUrl, imagePath);
                }
            }

            // The word video follows the same local-file-first, proxy-second lookup as the writing
            // demo, but it uses the entry's videoName and videoUrl fields.
            if (!TextUtils.isEmpty(currentLetter.videoName)) {
                this.wordVideoLayout.setVisibility(View.VISIBLE);
                this.wordVideo.setOnCompletionListener(new LetterCompletionListener(this, 0));
                this.wordVideo.setMyPreparedListener(new MediaPreparedListener(this, 0));
                this.wordVideo.setOnErrorListener(new PlaybackErrorListener(this, 1));

                String videoPath = MainApp.videoCacheDir + MainApp.adManager.bookId
                        + "_" + currentLetter.videoName;
                File videoFile = new File(videoPath);
                if (videoFile.exists() && videoFile.isFile() && videoFile.length() > 0) {
                    this.playVideo2View.setVisibility(View.VISIBLE);
                    this.wordVideo.setVideoPath(videoPath);
                } else {
                    String sourceUrl = currentLetter.videoUrl;
                    String videoId = currentLetter.videoName;
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        if (!TextUtils.isEmpty(videoId)) {
                            videoId = MainApp.getProxyServer()
                                    .getProxyUrl(sourceUrl + "&filename=" + videoId);
                            this.playVideo2View.setVisibility(View.VISIBLE);
                            this.wordVideo.setVideoPath(videoId);
                        }
                    }
                }
                this.playVideo2View.setOnClickListener(new LetterHideClickListener(this));
            } else {
                this.wordVideoLayout.setVisibility(View.GONE);
            }

            this.wordText.setText(currentLetter.word);
            // Each "|" in the meaning becomes a line break, so "a|b" is shown on two lines.
            this.chineseText.setText(Html.fromHtml(currentLetter.meaning.replace("|", "<br>")));
            this.phoneticText.setText(currentLetter.phonetic);

            // Both audio icons share one listener, which is also called directly below to play the
            // first available clip.
            LetterAudioClickListener audioClickListener = new LetterAudioClickListener(this);

            if (!TextUtils.isEmpty(currentLetter.audioFile)) {
                // Image level 1 marks an icon that has audio and level 0 one that has none. The
                // tag is cleared first so a path from the previous entry cannot remain, and it is
                // set only when a non-empty local file exists.
                this.firstAudioIcon.setImageLevel(1);
                this.firstAudioIcon.setOnClickListener(audioClickListener);
                this.firstAudioIcon.setEnabled(true);
                this.firstAudioIcon.setTag(null);
                String audioPath = audioDir + currentLetter.audioFile;
                File audioFile = new File(audioPath);
                if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                    this.firstAudioIcon.setTag(audioPath);
                }
            } else {
                this.firstAudioIcon.setImageLevel(0);
                this.firstAudioIcon.setEnabled(false);
            }

            if (!TextUtils.isEmpty(currentLetter.audioFileAlt)) {
                this.secondAudioIcon.setImageLevel(1);
                this.secondAudioIcon.setOnClickListener(audioClickListener);
                this.secondAudioIcon.setEnabled(true);
                this.secondAudioIcon.setTag(null);
                String audioPath = audioDir + currentLetter.audioFileAlt;
                File audioFile = new File(audioPath);
                if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                    this.secondAudioIcon.setTag(audioPath);
                }
            } else {
                this.secondAudioIcon.setImageLevel(0);
                this.secondAudioIcon.setEnabled(false);
            }

            // Only one clip is started automatically: the first icon if it is enabled, otherwise
            // the second; if neither has audio, nothing plays.
            if (this.firstAudioIcon.isEnabled()) {
                audioClickListener.onClick(this.firstAudioIcon);
            } else if (this.secondAudioIcon.isEnabled()) {
                audioClickListener.onClick(this.secondAudioIcon);
            }

            // The first entry gets a back label on the previous button in place of the previous
            // label.
            if (currentIndex == 0) {
                this.prevButton.setText("返回");
            } else {
                this.prevButton.setText("上一个");
            }

            // 8 is View.GONE. While the spelling panel is hidden the next button reads continue;
            // otherwise it reads back on the last entry and next on all others.
            if (this.spellLayout.getVisibility() == 8) {
                this.nextButton.setText("继续");
            } else if (currentIndex == letters.size() - 1) {
                this.nextButton.setText("返回");
            } else {
                this.nextButton.setText("下一个");
            }
        }
    }

    /**
     * Static helper that takes the fragment explicitly. It does nothing when the word-animation
     * preference is off; otherwise it spins the picture once around its vertical axis in 2
     * seconds. The large camera distance flattens the perspective, so the picture does not appear
     * to swing toward the viewer during the 3D turn.
     */
    public static void rotateWordImage(LetterMain fragment) {
        if (fragment.wordAnimate) {
            fragment.wordImage.setCameraDistance(60000.0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.wordImage, "rotationY", 0.0f, 360.0f);
            animator.setDuration(2000L);
            animator.start();
        }
    }


}
