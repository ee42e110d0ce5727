/*
 * Shows one word of the current study unit as a page: its text, meanings, phonetic, progress
 * stars, pronunciation audio, an optional video or image, and example sentences grouped by
 * meaning. The unit and word list are fixed when the fragment is constructed, and onViewCreated
 * picks the word at the unit's StudyingIndex and builds every view from that BookData entry. One
 * MediaPlayer is created in onViewCreated and released in onDestroyView, and in mode 3 with
 * autoNext a main-looper Handler runs AutoPlayRunnable. Clicks are handled by separate listener
 * classes that receive this fragment, and network replies come back through onRequestResult by
 * task id.
 */
package com.nordetor.app.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.exercise.MediaErrorListener;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.player.video.CustomVideoView;
import app.ads2.BookData;
import adapters.TaskDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordMain extends BaseFragment {
    /**
     * Snapshot of the unit that was current at construction; StudyingIndex is read from it again
     * on each onViewCreated.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * Raw list whose elements are cast to BookData when read, indexed by the unit's StudyingIndex.
     */
    public final ArrayList wordList;

    public TaskDispatcher dataHelper;
    /**
     * Exists only between onViewCreated and onDestroyView, so code that touches it outside that
     * span must check for null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Posted on autoPlayHandler; onDestroyView takes it off the queue before dropping the
     * reference so it cannot run after the view is gone.
     */
    public AutoPlayRunnable autoPlayTask;
    /**
     * Whole contents of Letter.data read in onViewCreated, or null when the file is missing, empty
     * or unreadable.
     */
    public byte[] letterData;
    public CustomVideoView videoView;
    public ProgressBar progressBar;
    public TextView wordText, playVideoText;
    public Button nextButton, prevButton;
    public ImageView wordImage;
    public Handler autoPlayHandler;

    /**
     * audioFilePath and audioPath hold the resolved paths of the word's two pronunciation files;
     * requestTag is compared with the tag of task 72 replies.
     */
    public String audioFilePath, audioPath, requestTag;
    public BookData currentWord;
    /**
     * Both are reset to 0 just before auto-play is first posted in mode 3.
     */
    public int autoPlayProgress, playStep;
    public boolean needsRefresh;
    /**
     * Video position saved in onPause; 0 means there is nothing to restore in onResume.
     */
    public int loopCount, resumePosition;

    /**
     * Reads the global current unit at construction, so MainApp.adManager.currentUnit must already
     * be set when this fragment is created.
     */
    public WordMain() {
        this.unitInfo = MainApp.adManager.currentUnit;
        this.wordList = this.unitInfo.m_wordlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "WordMain";
        return inflater.inflate(R.layout.fragment_wordmain, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pending auto-play is cancelled first, then the player. Removing the callback before
        // nulling the handler matters, because dropping the reference alone would leave the
        // runnable queued on the main looper.
        super.onDestroyView();
        if (autoPlayHandler != null) {
            if (autoPlayTask != null) {
                autoPlayHandler.removeCallbacks(autoPlayTask);
                autoPlayTask = null;
            }
            autoPlayHandler = null;
        }
        if (mediaPlayer != null) {
            // stop() is called only while playing; release() then frees the player, and nulling it
            // lets the null checks elsewhere skip it.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video view is null if onViewCreated never ran or returned before looking it up.
        if (videoView == null)
            return;
        videoView.pause();
        // The position is read after pausing so onResume can seek back; a video paused at its very
        // start stores 0, which onResume treats as nothing to resume.
        resumePosition = videoView.getCurrentPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated resets resumePosition to 0, so a freshly built view never seeks.
        if (0 != resumePosition) {
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String folder, imageFolder;
        File fd;

        Button addWordBtn;
        Drawable iconDrawable;
        ImageView audio0View, audio1View;
        TextView tvTitle, tvWordFrom, tvWordcn, tvPhonetic;
        LinearLayout llExample, llAntonym, llSynonym, llCollocation, llSpelling, llForms, llNote;
        LinearLayout llDiffer, llWordgroup, llDerived, llWordFun, llWordRoot, llStar;
        ImageView ivStar1, ivStar2, ivStar3;
        View.OnClickListener headerListener, audioListener;
        View.OnClickListener navClickListener;
        View.OnClickListener starClickListener;
        String[] accents, usage, examples, audios;
        int counter, index, maxIndex;
        MediaErrorListener errListener;
        TextView meaningLabel, meaningText;

        Context context = requireContext();
        // Files are kept per book under filesDirPath/book<bookId>; images go to img/ here and
        // every sound file below is looked up in audio/.
        imageFolder = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
        folder = imageFolder;
        fd = new File(folder);
        // If the image folder is missing and cannot be created, the method returns before anything
        // is bound: the views stay empty and mediaPlayer stays null.
        if (!fd.exists() && !fd.mkdirs()) {
            return;
        }

        // An index past the end wraps to the first word, e.g. StudyingIndex 20 in a list of 20
        // words becomes 0.
        counter = MainApp.adManager.currentUnit.StudyingIndex;
        if (counter >= this.wordList.size())
            MainApp.adManager.currentUnit.StudyingIndex = 0;
        resumePosition = 0;
        needsRefresh = true;
        mediaPlayer = new MediaPlayer();
        // The same listener classes are given tag 1 further down for the video view.
        mediaPlayer.setOnPreparedListener(new WordMainPreparedListener(this, 0));
        mediaPlayer.setOnCompletionListener(new WordMediaCompletionListener(this, 0));

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        wordText = (TextView) rootView.findViewById(R.id.tvWorden);
        tvWordFrom = (TextView) rootView.findViewById(R.id.tvWordfrom);
        tvWordcn = (TextView) rootView.findViewById(R.id.tvWordcn);
        tvPhonetic = (TextView) rootView.findViewById(R.id.tvPhonetic);
        videoView = (CustomVideoView) rootView.findViewById(R.id.vvWord);
        wordImage = (ImageView) rootView.findViewById(R.id.ivWord);
        audio0View = (ImageView) rootView.findViewById(R.id.ivAudio0);
        audio1View = (ImageView) rootView.findViewById(R.id.ivAudio1);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        llExample = (LinearLayout) rootView.findViewById(R.id.llExample);
        llAntonym = (LinearLayout) rootView.findViewById(R.id.llAntonym);
        llSynonym = (LinearLayout) rootView.findViewById(R.id.llSynonym);
        llCollocation = (LinearLayout) rootView.findViewById(R.id.llCollocation);
        llSpelling = (LinearLayout) rootView.findViewById(R.id.llSpelling);
        llForms = (LinearLayout) rootView.findViewById(R.id.llForms);
        llNote = (LinearLayout) rootView.findViewById(R.id.llNote);
        llDiffer = (LinearLayout) rootView.findViewById(R.id.llDiffer);
        llWordgroup = (LinearLayout) rootView.findViewById(R.id.llWordgroup);
        llDerived = (LinearLayout) rootView.findViewById(R.id.llDerived);
        llWordFun = (LinearLayout) rootView.findViewById(R.id.llWordFun);
        llWordRoot = (LinearLayout) rootView.findViewById(R.id.llWordRoot);
        playVideoText = (TextView) rootView.findViewById(R.id.tvPlayvideo);

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        progressBar.setVisibility(View.GONE);

        llStar = (LinearLayout) rootView.findViewById(R.id.llStar);
        ivStar1 = (ImageView) rootView.findViewById(R.id.ivStar1);
        ivStar2 = (ImageView) rootView.findViewById(R.id.ivStar2);
        ivStar3 = (ImageView) rootView.findViewById(R.id.ivStar3);

        // Re-read after the wrap above so the lookup stays inside the list.
        counter = this.unitInfo.StudyingIndex;
        this.currentWord = (BookData) this.wordList.get(counter);
        activity.setTitles(this.unitInfo.unitname, this.currentWord.word);

        // One audio listener object serves both pronunciation icons and every example sentence;
        // each of those views carries its file path as its tag.
        audioListener = new WordMainAudioClickListener(this);
        navClickListener = new NavClickListener(this);
        starClickListener = new StarToggleListener(this);

        addWordBtn = (Button) rootView.findViewById(R.id.btAddword);
        // For the unit whose _id is -100 the button shows the remove text and icon, for any other
        // unit the add text and icon; the same check also switches the title format, shows the
        // source book and hides the stars.
        if (this.unitInfo._id == -100) {
            addWordBtn.setText("移出单词本");
            iconDrawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addWordBtn.setText("加入单词本");
            iconDrawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // counter is reused as the pixel size of 24dp, giving the button's top icon square bounds.
        counter = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        iconDrawable.setBounds(0, 0, counter, counter);
        addWordBtn.setCompoundDrawables(null, iconDrawable, null, null);
        addWordBtn.setOnClickListener(starClickListener);

        headerListener = new BackClickListener3(this);
        rootView.findViewById(R.id.ivBack).setOnClickListener(headerListener);
        headerListener = new MenuClickListener2(this);
        rootView.findViewById(R.id.ivMenu).setOnClickListener(headerListener);

        counter = this.unitInfo.wordcount;
        folder = this.unitInfo._id == -100 ? "单词本（第%d/%d个）" : "单词（第%d/%d个）";
        // Position is shown one-based against unitInfo.wordcount, e.g. StudyingIndex 4 with
        // wordcount 20 formats as 5/20.
        tvTitle.setText(String.format(Locale.CHINESE, folder, (1 + this.unitInfo.StudyingIndex), counter));

        // The first word has no previous word; INVISIBLE keeps the button's space so the layout
        // does not shift.
        if (this.unitInfo.StudyingIndex == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        nextButton.setText("继续");
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        /* update text and stars*/
        wordText.setText(this.currentWord.word);
        if (this.unitInfo._id == -100) {
            tvWordFrom.setVisibility(View.VISIBLE);
            tvWordFrom.setText("(来自：" + this.currentWord.fromBook + "）");
        } else
            tvWordFrom.setVisibility(View.GONE);
        // Meanings are stored with '|' between them and shown as HTML line breaks, so "a|b"
        // renders on two lines.
        tvWordcn.setText(Html.fromHtml(this.currentWord.meaning.replace("|", "<br>")));
        tvPhonetic.setText(this.currentWord.phonetic);
        if (this.unitInfo._id == -100) {
            llStar.setVisibility(View.GONE);
        } else {
            llStar.setVisibility(View.VISIBLE);
            // The first star follows readscore5 and the second writescore5, each lit at 3 or more.
            if (this.currentWord.readscore5 >= 3) ivStar1.setImageResource(R.drawable.ic_star_on);
            else ivStar1.setImageResource(R.drawable.ic_star_off);
            if (this.currentWord.writescore5 >= 3) ivStar2.setImageResource(R.drawable.ic_star_on);
            else ivStar2.setImageResource(R.drawable.ic_star_off);
            // The third star depends on the two exercise levels. If both are negative, it is on only when
            // read and write are both at least 3. Otherwise each exercise level must be negative or
            // at least 3. For example, C=-1 and D=4 turns it on; C=2 turns it off.
            if (this.currentWord.ex1score5 < 0 && this.currentWord.ex2score5 < 0) {
                if (this.currentWord.readscore5 >= 3 && this.currentWord.writescore5 >= 3)
                    ivStar3.setImageResource(R.drawable.ic_star_on);
                else ivStar3.setImageResource(R.drawable.ic_star_off);
            } else {
                if (this.currentWord.ex1score5 < 0 || this.currentWord.ex1score5 >= 3) {
                    if (this.currentWord.ex2score5 < 0 || this.currentWord.ex2score5 >= 3)
                        ivStar3.setImageResource(R.drawable.ic_star_on);
                    else ivStar3.setImageResource(R.drawable.ic_star_off);
                } else
                    ivStar3.setImageResource(R.drawable.ic_star_off);
            }
        }

        // An icon is enabled only when its file is an existing non-empty regular file; image level
        // 1 or 0 picks the active or disabled look, and the path is stored as the view tag for the
        // shared audio listener.
        if (TextUtils.isEmpty(this.currentWord.audioFile)) {
            audio0View.setImageLevel(0);
            audio0View.setEnabled(false);
        } else {
            this.audioFilePath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + this.currentWord.audioFile;
            fd = new File(this.audioFilePath);
            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                audio0View.setTag(this.audioFilePath);
                audio0View.setImageLevel(1);
                audio0View.setOnClickListener(audioListener);
                audio0View.setEnabled(true);
            } else {
                audio0View.setImageLevel(0);
                audio0View.setEnabled(false);
            }
        }

        // Same checks for the alternate pronunciation, whose path is kept in audioPath.
        if (TextUtils.isEmpty(this.currentWord.audioFileAlt)) {
            audio1View.setImageLevel(0);
            audio1View.setEnabled(false);
        } else {
            this.audioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + this.currentWord.audioFileAlt;
            fd = new File(this.audioPath);
            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                audio1View.setTag(this.audioPath);
                audio1View.setImageLevel(1);
                audio1View.setOnClickListener(audioListener);
                audio1View.setEnabled(true);
            } else {
                audio1View.setImageLevel(0);
                audio1View.setEnabled(false);
            }
        }

        videoView.initMediaController();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Video and image height is derived from MainApp.screenWidth. With a value of 1000 it
        // is (1000 - 40) * 0.56 = 537.6, truncated to 537. The image view shares the same params
        // object.
        maxIndex = (int) ((MainApp.screenWidth - 40) * 0.56);
        layoutParams.height = maxIndex;
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = maxIndex;
        videoView.setLayoutParams(layoutParams);
        wordImage.setLayoutParams(layoutParams);
        // Video and its play text start hidden; the text is shown below only when a source path is
        // set.
        videoView.setVisibility(View.GONE);
        playVideoText.setVisibility(View.GONE);

        // Video is set up only outside mode 3 and only for names longer than two characters. A
        // cached non-empty file named bookId_videoName is played directly; otherwise both videoUrl
        // and videoName must be non-empty, and the URL with "&filename=" and the name appended is
        // routed through the app's proxy server.
        if (MainApp.settings.mode != 3 && null != this.currentWord.videoName && this.currentWord.videoName.length() > 2) {
            videoView.setOnCompletionListener(new WordMediaCompletionListener(this, 1));
            videoView.setMyPreparedListener(new WordMainPreparedListener(this, 1));
            errListener = new MediaErrorListener(8, this);
            videoView.setOnErrorListener(errListener);
            String videoPath = MainApp.videoCacheDir + MainApp.adManager.bookId + "_" + this.currentWord.videoName;
            fd = new File(videoPath);
            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                playVideoText.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoPath);
            } else {
                String videoUrl = this.currentWord.videoUrl;
                String videoName = this.currentWord.videoName;
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoName)) {
                    String proxyUrl = MainApp.getProxyServer()
                            .getProxyUrl(videoUrl + "&filename=" + videoName);
                    playVideoText.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(proxyUrl);
                }
            }

            // The listener is attached even when no source was set; the play text then stays GONE
            // and cannot be tapped.
            playVideoText.setOnClickListener(new VideoToggleListener(this));
        }

        // An image needs both a name and a URL. A cached non-empty file in the image folder is
        // decoded at once; otherwise the URL and target path are passed to an ImageLoadTask on the
        // shared cached executor, with HomeImageCallback code 10 receiving the result.
        if (!TextUtils.isEmpty(this.currentWord.imageName) && !TextUtils.isEmpty(this.currentWord.imageUrl)) {
            String imagePath = imageFolder + this.currentWord.imageName;
            fd = new File(imagePath);
            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                wordImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            } else {
                usage = new String[]{this.currentWord.imageUrl, imagePath};
                new ImageLoadTask(new HomeImageCallback(10, this)).executeOnExecutor(
                        HttpPostTask.cachedExecutor, usage);
            }
        } else if (!MainApp.adsDisabled && MainApp.settings.mode != 3) {
            if (this.currentWord.videoName == null || this.currentWord.videoName.length() <= 2) {
                FrameLayout flVideo = (FrameLayout) rootView.findViewById(R.id.flVideo);
                flVideo.setVisibility(View.GONE);
            }
        } else {
            FrameLayout flVideo = (FrameLayout) rootView.findViewById(R.id.flVideo);
            flVideo.setVisibility(View.GONE);
        }

        // Only units with a positive _id record the last studied word; the key is suffixed with
        // activity.extraFlag so different flags keep separate entries, and apply() writes
        // asynchronously.
        if (this.unitInfo._id > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
            editor.putString("ItemStudied" + activity.extraFlag, "您学习了单词 " + this.currentWord.word);
            editor.apply();
        }

        // Meanings and both example lists split on '|' and line up by position, while the two
        // audio lists split on "##" and are consumed by running cursors, maxIndex for examples and
        // index for alternates, which carry across meanings. A missing example at a position is
        // treated as "".
        accents = this.currentWord.meaning.split("\\|");
        examples = this.currentWord.examples.split("\\|");
        audios = this.currentWord.exampleAudios.split("##");
        usage = this.currentWord.altExamples.split("\\|");
        String[] altAudios = this.currentWord.altExampleAudios.split("##");
        // For examples "s1\r\ns2|s3" with audios "a##b##c", s1 gets a, s2 gets b and s3 gets c,
        // because the cursor keeps counting past the '|' boundary.
        for (counter = 0, index = 0, maxIndex = 0; counter < accents.length; counter++) {
            folder = accents[counter].replace("\r\n", "");
            // An empty meaning is skipped together with its examples and its divider, and consumes
            // no audio names.
            if (folder.length() <= 0)
                continue;

            String exampleText = counter < examples.length ? examples[counter] : "";
            String altText = counter < usage.length ? usage[counter] : "";

            // A heading per meaning is added only when there are several meanings; with one
            // meaning its sentences stand alone.
            if (accents.length > 1) {
                meaningLabel = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                meaningLabel.setLayoutParams(params);
                meaningLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                meaningLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                meaningLabel.setText(Html.fromHtml(folder));
                meaningLabel.setTextColor(getResources().getColor(R.color.colorLightBlack));
                llExample.addView(meaningLabel);
            }

            if (exampleText.length() > 0) {
                String[] sentences = exampleText.split("\r\n");
                for (String typical : sentences) {
                    // Lines of three characters or fewer are dropped before an audio name is
                    // taken, so they do not shift the pairing; a line that is only "\" still takes
                    // one.
                    if (typical.length() <= 3)
                        continue;
                    String audioName;
                    // A blank or absent audio name becomes "\", the marker for no audio.
                    if (maxIndex < audios.length) {
                        audioName = audios[maxIndex];
                        if (audioName.trim().length() == 0)
                            audioName = "\\";
                        maxIndex++;
                    } else
                        audioName = "\\";
                    if (typical.trim().equals("\\"))
                        continue;
                    String translation = "";
                    int pos = typical.indexOf("##");
                    if (pos >= 0) {
                        translation = typical.substring(pos + 2);
                        typical = typical.substring(0, pos);
                    }

                    // Underlined key words get a coloured font inside the underline.
                    typical = typical.replace("<u>", "<u><font color=\"#F96037\">")
                            .replace("</u>", "</font></u>");
                    // marginStart becomes the translation's indent: 0 when the sentence part is
                    // empty, 8dp for a sentence without audio, and 8 + 24 + 2 dp when an audio
                    // icon is drawn, so the translation lines up with the sentence text.
                    int marginStart = 0;
                    if (typical.length() > 0) {
                        meaningText = new TextView(context);
                        marginStart = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        meaningText.setLayoutParams(linearParams);
                        meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        meaningText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        meaningText.setText(Html.fromHtml(typical));
                        meaningText.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        // Only a sentence whose audio file exists gets the indicator icon and
                        // becomes clickable, tagged with its path.
                        if (!audioName.trim().equals("\\")) {
                            String exampleAudioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + audioName;
                            fd = new File(exampleAudioPath);
                            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                                marginStart = marginStart + getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                iconDrawable = context.getDrawable(R.drawable.ic_icon_indicator);
                                if (iconDrawable != null)
                                    iconDrawable.setBounds(0, 0,
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                                meaningText.setCompoundDrawables(iconDrawable, null, null, null);
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                meaningText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                                meaningText.setTag(exampleAudioPath);
                                meaningText.setOnClickListener(audioListener);
                            }
                        }
                        llExample.addView(meaningText);
                    }
                    // The translation row is smaller, not bold, and indented by the marginStart
                    // worked out for its sentence.
                    if (translation.length() > 0) {
                        meaningText = new TextView(context);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMarginStart(marginStart);
                        meaningText.setLayoutParams(linearParams);
                        meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        meaningText.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        meaningText.setText(Html.fromHtml(translation));
                        llExample.addView(meaningText);
                    }
                }
            }

            // Alternate examples go through the same steps with their own cursor over altAudios
            // and are placed after the main examples of the same meaning.
            if (altText.length() > 0) {
                String[] altSentences = altText.split("\r\n");
                for (String altTypical : altSentences) {
                    if (altTypical.length() <= 3)
                        continue;
                    String audioName;
                    if (index < altAudios.length) {
                        audioName = altAudios[index];
                        if (audioName.trim().length() == 0)
                            audioName = "\\";
                        index++;
                    } else
                        audioName = "\\";
                    if (altTypical.trim().equals("\\"))
                        continue;

                    String translation = "";
                    int pos = altTypical.indexOf("##");
                    if (pos >= 0) {
                        translation = altTypical.substring(pos + 2);
                        altTypical = altTypical.substring(0, pos);
                    }

                    altTypical = altTypical.replace("<u>", "<u><font color=\"#F96037\">")
                            .replace("</u>", "</font></u>");
                    int marginStart = 0;
                    if (altTypical.length() > 0) {
                        meaningText = new TextView(context);
                        marginStart = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        meaningText.setLayoutParams(linearParams);
                        meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        meaningText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        meaningText.setText(Html.fromHtml(altTypical));
                        meaningText.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        if (!audioName.trim().equals("\\")) {
                            String exampleAudioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + audioName;
                            fd = new File(exampleAudioPath);
                            if (fd.exists() && fd.isFile() && fd.length() > 0) {
                                marginStart = marginStart + getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                iconDrawable = context.getDrawable(R.drawable.ic_icon_indicator);
                                if (iconDrawable != null)
                                    iconDrawable.setBounds(0, 0,
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                                meaningText.setCompoundDrawables(iconDrawable, null, null, null);
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                meaningText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                                meaningText.setTag(exampleAudioPath);
                                meaningText.setOnClickListener(audioListener);
                            }
                        }
                        llExample.addView(meaningText);
                    }
                    if (translation.length() > 0) {
                        meaningText = new TextView(context);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.setMarginStart(marginStart);
                        meaningText.setLayoutParams(linearParams);
                        meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        meaningText.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        meaningText.setText(Html.fromHtml(translation));
                        llExample.addView(meaningText);
                    }
                }
            }

            // Dividers are placed by position in the split array, after every position except the
            // last, not by the number of meanings actually shown.
            if (counter < accents.length - 1) {
                View splitLine = new View(context);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                linearParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        0, getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                splitLine.setLayoutParams(linearParams);
                splitLine.setBackgroundColor(getResources().getColor(R.color.colorLTGray));
                llExample.addView(splitLine);
            }
        }

        // The section is shown only when it holds more than one child view.
        if (llExample.getChildCount() > 1)
            llExample.setVisibility(View.VISIBLE);
        else
            llExample.setVisibility(View.GONE);

        // These three sections are always hidden on this page.
        llAntonym.setVisibility(View.GONE);
        llSynonym.setVisibility(View.GONE);
        llCollocation.setVisibility(View.GONE);

        // Spelling must be non-null; a non-empty value is added as one small HTML text view, and
        // an empty one hides the section.
        if (this.currentWord.spelling.length() > 0) {
            llSpelling.setVisibility(View.VISIBLE);
            meaningText = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            meaningText.setLayoutParams(params);
            meaningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            meaningText.setTextColor(getResources().getColor(R.color.colorAndroidText));
            meaningText.setText(Html.fromHtml(this.currentWord.spelling));
            llSpelling.addView(meaningText);
        } else
            llSpelling.setVisibility(View.GONE);

        // These sections are always hidden on this page.
        llForms.setVisibility(View.GONE);
        llNote.setVisibility(View.GONE);
        llDiffer.setVisibility(View.GONE);
        llWordgroup.setVisibility(View.GONE);
        llDerived.setVisibility(View.GONE);
        llWordFun.setVisibility(View.GONE);
        llWordRoot.setVisibility(View.GONE);

        // Letter.data is read whole into letterData, sized from available(); letterData ends up
        // null when the file is missing, empty, the read returns no bytes, or an IOException is
        // thrown.
        folder = MainApp.filesDirPath + "/Letter.data";
        fd = new File(folder);
        if (fd.exists()) {
            try (FileInputStream fileinputstream = new FileInputStream(fd)) {
                if (fileinputstream.getChannel().size() != 0L) {
                    this.letterData = new byte[fileinputstream.available()];
                    counter = fileinputstream.read(this.letterData);
                    fileinputstream.close();
                    if (counter <= 0)
                        this.letterData = null;
                } else
                    this.letterData = null;
            } catch (IOException e) {
                e.printStackTrace();
                this.letterData = null;
            }
        } else
            this.letterData = null;

        // In mode 3 the next button gets one label on the last word (wordcount - 1) and another on
        // every other word.
        if (MainApp.settings.mode == 3) {
            if (this.unitInfo.StudyingIndex == this.unitInfo.wordcount - 1)
                nextButton.setText("结束");
            else
                nextButton.setText("下一个");
            // With autoNext, auto-play state is reset, the previous button is relabelled as a
            // pause control and shown even on the first word, and the runnable is posted with no
            // delay. The handler and runnable are created only when absent and reused otherwise.
            if (MainApp.settings.autoNext) {
                playStep = 0;
                autoPlayProgress = 0;
                prevButton.setText("暂停");
                prevButton.setVisibility(View.VISIBLE);
                if (autoPlayHandler == null)
                    autoPlayHandler = new Handler(Looper.getMainLooper());
                if (autoPlayTask == null)
                    autoPlayTask = new AutoPlayRunnable(this);
                autoPlayHandler.postDelayed(autoPlayTask, 0);
            } else {
                // Without autoNext, the first available pronunciation plays at once by calling the
                // shared audio listener directly, preferring audio0View.
                prevButton.setText("上一个");
                if (audio0View.isEnabled())
                    audioListener.onClick(audio0View);
                else if (audio1View.isEnabled())
                    audioListener.onClick(audio1View);
            }
        } else {
            // Outside mode 3 the labels are fixed and the same first-available pronunciation is
            // played.
            nextButton.setText("继续");
            prevButton.setText("上一个");
            if (audio0View.isEnabled())
                audioListener.onClick(audio0View);
            else if (audio1View.isEnabled())
                audioListener.onClick(audio1View);
        }
    }

    /**
     * Results are handled by task id; any other id is ignored.
     */
    @Override
    public void onRequestResult(int taskid, String requestTag, JSONArray jsonData, String responseText) {
        Context context = requireContext();
        String usage, curWord;
        int separator;

        switch (taskid) {
            case 72:
                // Replies whose tag differs from the current requestTag are dropped.
                if (false == requestTag.equals(this.requestTag))
                    break;
                usage = this.unitInfo._id == -100 ? "移出" : "添加";
                curWord = this.currentWord.word;
                // Only the exact response "OK" counts as success and sets wordListChanged on the
                // manager; the verb in the message follows the same _id check as in onViewCreated.
                if (responseText.equals("OK")) {
                    MainApp.adManager.wordListChanged = true;
                    usage = usage + "单词“" + curWord + "”成功。";
                } else
                    usage = "未能正确" + usage + "单词“" + curWord + "，请稍后再试。";
                Toast.makeText(context, usage, Toast.LENGTH_SHORT).show();
                break;
            case 73:
                // jsonData[0] goes into the message after its label and jsonData[1] into the
                // dialog's first text argument; missing entries become "".
                String sign = jsonData.optString(0, "");
                curWord = jsonData.optString(1, "");
                usage = "近义词辨析:" + sign;
                ConfirmDialog dialog = new ConfirmDialog(context, curWord, usage, 12, null);
                dialog.show();
                break;
            case 74:
                usage = jsonData.optString(0, "");
                // Only the text before the first "##" is used. Without a '|' no dialog is shown;
                // for "a|b##c" the left part is "a" and the right part is "b".
                usage = usage.split("##")[0];
                separator = usage.indexOf("|");
                if (separator < 0)
                    break;
                curWord = usage.substring(0, separator);
                usage = usage.substring(separator + 1);
                // The argument order is the reverse of case 73: the text after '|' takes the first
                // text slot and the text before it the second.
                dialog = new ConfirmDialog(context, usage, curWord, 12, null);
                dialog.show();
                break;
        }
    }
}
