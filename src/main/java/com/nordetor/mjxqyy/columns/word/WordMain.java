/*
 * Shows one word of the current unit as a detail page. onViewCreated rebuilds the whole page from
 * the WordData at the unit's StudyingIndex: headword, meanings, phonetics, stars, optional video
 * or picture, example and textbook sentences, and syllable split. Moving to another word changes
 * StudyingIndex on the shared unit object and navigates to this same destination, so every word
 * gets a freshly built view. One MediaPlayer plays word and sentence audio, and AudioClickListener
 * can first play a letter-by-letter spelling cut from Letter.data, handing control back through
 * PlaybackCallback. In study state 3 with auto-next on, AutoNextTask polls every 100 ms on a
 * main-looper Handler, replays the word recordings and advances by itself; word-book and download
 * replies arrive in onRequestResult.
 */
package com.nordetor.mjxqyy.columns.word;

import app.common.util.strings.PathBuilder;
import app.core.ui.columns.word.LetterSoundTask;
import app.core.ui.columns.word.WordMenuPopup;
import app.core.ui.common.BaseFragment;
import app.core.ui.common.FileDownloader;
import app.core.ui.common.ImageDownloadTask;
import app.core.ui.common.LetterOffsetTable;
import app.core.ui.common.RequestSender;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.WordData;
import com.nordetor.mjxqyy.utilitis.CustomVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordMain extends BaseFragment {
    /**
     * Tag returned by RequestSender.send for the word-book request. onRequestResult drops type 72
     * replies whose tag differs, so a reply to an older request shows no toast.
     */
    public String requestTag;

    /**
     * Read once when the fragment object is built. StudyingIndex on this shared unit is the cursor
     * that NavClickListener and AutoNextTask move before navigating back here.
     */
    public final BookInfo.UnitInfo currentUnit = MainApp.bookInfo.m_CurrentUnit;
    /**
     * Refers to the unit's own word list, so StudyingIndex indexes straight into it and size()
     * bounds forward navigation.
     */
    public final ArrayList<WordData> unitWords = currentUnit.m_wordlist;

    public WordData currentWord;
    public TextView wordText;
    public TextView playVideoText; // 播放视频的文本按钮
    public CustomVideoView videoView; // 显示单词相关视频
    public ImageView wordImage; // 显示单词相关图片
    public ProgressBar loadingBar; // 视频加载时显示
    public Button prevButton;
    public Button nextButton;
    /**
     * Cleared while a letter-by-letter spelling is pending and set again by its callback.
     * AudioClickListener ignores every tap while it is false, so two spellings cannot overlap.
     */
    public boolean audioReady;
    /**
     * Whole contents of Letter.data, or null when that file is missing, empty or reads zero bytes.
     * Null turns letter-by-letter spelling off.
     */
    public byte[] letterAudio;

    // 视频播放中途退出时保存当前的播放位置
    public int savedVideoPosition;
    /**
     * Created in onViewCreated and released and nulled in onDestroyView. AudioClickListener, its
     * letter callback and AutoNextTask each check it for null first.
     */
    public MediaPlayer mediaPlayer; // 播放音频文件

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordMain";
        return inflater.inflate(R.layout.fragment_wordmain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Per-book picture cache folder. Downloaded word pictures are saved here and decoded from
        // disk on later visits.
        String ImgPath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/img/";
        File ImgFolder = new File(ImgPath);
        // The two ifs are nested: the method returns early only when the folder is absent and
        // mkdirs also fails, which leaves the page unpopulated.
        if (!ImgFolder.exists())
        if (!ImgFolder.mkdirs())
            return;

        // 若当前单元正在学习单词序号超出范围则归零
        if (MainApp.bookInfo.m_CurrentUnit.StudyingIndex >= unitWords.size())
            MainApp.bookInfo.m_CurrentUnit.StudyingIndex = 0;

        // Reset for each new view, so onResume does not seek into a position saved for another
        // word's video.
        savedVideoPosition = 0;
        audioReady = true;

        // One player per view is shared by both word buttons, the sentence icons, the letter
        // callback and AutoNextTask. Each use calls reset before setDataSource, so a new request
        // replaces whatever was loaded.
        mediaPlayer = new MediaPlayer();
        // 准备播放单词声音，改变喇叭图标
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // audioViewId holds the id of the last tapped audio view. Level 0 on its image is
                // the same level that a disabled word button gets.
                View v = rootView.findViewById(audioViewId);
                if (v instanceof ImageView)
                    ((ImageView) v).setImageLevel(0);
            }
        });
        // 播放完成后恢复喇叭图标并执行回调
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion can arrive after teardown; without this check the lookups below would
                // touch a destroyed view.
                if (viewDestroyed)
                    return;

                if(mediaPlayer != null && rootView != null) {
                    View v = rootView.findViewById(audioViewId);
                    if(v instanceof ImageView)
                        resetAudioIcon((ImageView) v);
                }
                // Non-null only while a letter spelling is pending. The callback clears this field
                // before it plays the word, so the word's own completion does not run it a second
                // time.
                if (playbackCallback != null)
                    playbackCallback.onFinished();
            }
        });

        TextView textTitle = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView wordFrom = rootView.findViewById(R.id.tvWordfrom);
        TextView wordCn = rootView.findViewById(R.id.tvWordcn);
        TextView wordPhonetic = rootView.findViewById(R.id.tvPhonetic);
        ImageView readButton0 = rootView.findViewById(R.id.ivAudio0);
        ImageView readButton1 = rootView.findViewById(R.id.ivAudio1);
        videoView = rootView.findViewById(R.id.vvWord);
        wordImage = rootView.findViewById(R.id.ivWord);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        LinearLayout llExample = rootView.findViewById(R.id.llExample);
        LinearLayout llAntonym = rootView.findViewById(R.id.llAntonym);
        LinearLayout llSynonym = rootView.findViewById(R.id.llSynonym);
        LinearLayout llCollocation = rootView.findViewById(R.id.llCollocation);
        LinearLayout llSpelling = rootView.findViewById(R.id.llSpelling);
        LinearLayout llWordForms = rootView.findViewById(R.id.llForms);
        LinearLayout llNote = rootView.findViewById(R.id.llNote);
        LinearLayout llDiffer = rootView.findViewById(R.id.llDiffer);
        LinearLayout llWordgroup = rootView.findViewById(R.id.llWordgroup);
        LinearLayout llDerived = rootView.findViewById(R.id.llDerived);
        LinearLayout llWordFun = rootView.findViewById(R.id.llWordFun);
        LinearLayout llWordRoot = rootView.findViewById(R.id.llWordRoot);
        playVideoText = rootView.findViewById(R.id.tvPlayvideo);
        loadingBar = rootView.findViewById(R.id.pbLoading);
        LinearLayout llStar = rootView.findViewById(R.id.llStar);
        ImageView ivStar1 = rootView.findViewById(R.id.ivStar1);
        ImageView ivStar2 = rootView.findViewById(R.id.ivStar2);
        ImageView ivStar3 = rootView.findViewById(R.id.ivStar3);

        loadingBar.setVisibility(View.GONE); // 一开始View临时不可见，播放视频前才显示
        // StudyingIndex was pulled back to 0 above if it ran past the list, so this reads a valid
        // entry whenever the list has words.
        currentWord = unitWords.get(currentUnit.StudyingIndex);
        baseActivity.recordStudy(currentUnit.unitname,currentWord.worden);
        // 设置发音按钮监听器
        AudioClickListener audioClickListener = new AudioClickListener();
        // 设置导航按钮监听器
        NavClickListener navClickListener = new NavClickListener();
        // 加入生词本按钮
        Button button = rootView.findViewById(R.id.btAddword);
        // Unit id -100 is the set that the back button and title treat as the word book. There the
        // button shows the remove icon, and elsewhere it shows the add icon.
        if (currentUnit._id == -100) { // 当前在生词本学习
            button.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_remove_word);
            drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            button.setCompoundDrawables(null, drawable, null, null);
        } else {
            button.setText("");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_add_word);
            drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            button.setCompoundDrawables(null, drawable, null, null);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only words with a positive id are sent. The request is type 72, and its reply is
                // matched by requestTag in onRequestResult.
                if (currentWord.wordid > 0) {
                    RequestSender webService = new RequestSender(baseActivity);
                    String bookID = String.valueOf(MainApp.bookInfo.m_BookID);
                    String unitID = String.valueOf(MainApp.bookInfo.m_CurrentUnit._id);
                    requestTag = webService.send(
                            String.valueOf(72), "0", String.valueOf(currentWord.wordid), unitID, bookID);
                }
            }
        });

        // 设置返回按钮监听器
        View view1 = rootView.findViewById(R.id.ivBack);
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.beforeNavigate();
                // Back returns to the list the word came from: the word book for unit -100,
                // otherwise the unit's word list.
                int id = (currentUnit._id == -100) ? R.id.id_wordbook : R.id.id_wordlist;
                baseActivity.navController.navigate(id);
            }
        });

        // 设置选项菜单按钮监听器
        View view2 = rootView.findViewById(R.id.ivMenu);
        view2.setOnClickListener(new MenuClickListener());

        // 设置当前单元标题
        int studyIndex = currentUnit.StudyingIndex; // 当前单元学习到的索引
        int unitWordCount = currentUnit.wordcount; // 当前单元单词数
        String title = (currentUnit._id == -100) ? "单词本（第%d/%d个）" :
                "单词（第%d/%d个）";
        // Title shows a 1-based position, so StudyingIndex 4 in a 20-word unit reads 5/20. The
        // total comes from the unit's wordcount field, not from the list size.
        textTitle.setText(String.format(Locale.CHINESE, title, ++studyIndex, unitWordCount));
        // 当前单元单词号
        int wordIndex = currentUnit.StudyingIndex;
        // No previous word exists at index 0. INVISIBLE hides the button but keeps its space in
        // the layout.
        prevButton.setVisibility((wordIndex == 0) ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText("");
        // 设置监听器
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        // 单词
        wordText.setText(currentWord.worden);
        // 单词来源
        if (currentUnit._id == -100) {
            wordFrom.setVisibility(View.VISIBLE);
            String s = "" + currentWord.wordfrom + "";
            wordFrom.setText(s);
        } else {
            wordFrom.setVisibility(View.GONE);
        }
        // 中文意思
        wordCn.setText(Html.fromHtml(currentWord.wordcn.replace("|", "")));
        // 单词音标
        wordPhonetic.setText(currentWord.phonetic);

        // 星级图片
        if (currentUnit._id == -100) { // 生词本单元
            llStar.setVisibility(View.GONE);
        } else {
            llStar.setVisibility(View.VISIBLE);
            // Star 1 lights at a read score of 3 or more, and star 2 at a write score of 3 or
            // more.
            if (currentWord.readscore5 >= 3)
                ivStar1.setImageResource(R.drawable.ic_star_on);
            else
                ivStar1.setImageResource(R.drawable.ic_star_off);

            if (currentWord.writescore5 >= 3)
                ivStar2.setImageResource(R.drawable.ic_star_on);
            else
                ivStar2.setImageResource(R.drawable.ic_star_off);

            // Star 3 treats a negative ex score as not taken. If at least one was taken, it lights
            // only when every taken score is 3 or more: ex1 -1 with ex2 4 lights it, ex1 2 does
            // not. If neither was taken, it falls back to needing read and write both at 3 or
            // more.
            if (currentWord.ex1score5 >= 0 || currentWord.ex2score5 >= 0) {
                if (currentWord.ex1score5 < 0 || currentWord.ex1score5 >= 3) {
                    if (currentWord.ex2score5 < 0 || currentWord.ex2score5 >= 3)
                        ivStar3.setImageResource(R.drawable.ic_star_on);
                    else
                        ivStar3.setImageResource(R.drawable.ic_star_off);
                } else {
                    ivStar3.setImageResource(R.drawable.ic_star_off);
                }
            } else {
                if (currentWord.readscore5 >= 3 && currentWord.writescore5 >= 3)
                    ivStar3.setImageResource(R.drawable.ic_star_on);
                else
                    ivStar3.setImageResource(R.drawable.ic_star_off);
            }
        }

        boolean bh, bv;
        File file;

        // 设置发音按钮
        if (!TextUtils.isEmpty(currentWord.audio0)) {
            // Kept in a field so that AutoNextTask can alternate between the two recordings.
            primaryAudioPath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/audio/" + currentWord.audio0;
            file = new File(primaryAudioPath);
            // Enabled only for an existing, non-empty regular file. Otherwise the button stays at
            // level 0 with no listener and is disabled below.
            bh = (file.exists() && file.isFile() && file.length() > 0);
            if (bh) {
                // 保存音频文件网址，供播放使用
                readButton0.setTag(primaryAudioPath);
                readButton0.setImageLevel(1);
                readButton0.setOnClickListener(audioClickListener);
            } else {
                readButton0.setImageLevel(0);
            }
        } else {
            bh = false;
            readButton0.setImageLevel(0);
        }
        readButton0.setEnabled(bh);
        if (!TextUtils.isEmpty(currentWord.audio1)) {
            // Same rules for the second recording, whose path AutoNextTask plays on odd counts.
            secondaryAudioPath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/audio/" + currentWord.audio1;
            file = new File(secondaryAudioPath);
            bv = (file.exists() && file.isFile() && file.length() > 0);
            if (bv) {
                readButton1.setTag(secondaryAudioPath);
                readButton1.setImageLevel(1);
                readButton1.setOnClickListener(audioClickListener);
            } else {
                readButton1.setImageLevel(0);
            }
        } else {
            bv = false;
            readButton1.setImageLevel(0);
        }
        // The enabled states set here later decide which recording plays automatically when the
        // page opens.
        readButton1.setEnabled(bv);

        // 设置视频大小
        videoView.initView();
        // Video box height is 56% of the screen width less 40 px. A width of 1080 gives 1040 *
        // 0.56 = 582.4, which truncates to 582 px; the width is left as the layout gives it.
        int screenWidth = MainApp.screenWidth - 40;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.height = (int) (screenWidth * 0.56);
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = layoutParams.height;
        videoView.setLayoutParams(layoutParams);
        // 与videoView大小一致，显示图片用
        wordImage.setLayoutParams(layoutParams);
        videoView.setVisibility(View.GONE);
        playVideoText.setVisibility(View.GONE);

        // 设置视频播放监听器
        if (MainApp.userInfo.m_Studystate == 3) { // 背词中不播放视频
            // 不显示视频
        } else if (currentWord.video == null || currentWord.video.length() <= 2) {
            // 不显示视频
        } else {
            // Reached only outside study state 3 and when the video name is longer than two
            // characters. In the other cases no video listeners are set and the play control stays
            // hidden.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (viewDestroyed)
                        return;

                    // When the video ends, the control gets its play icon back and the picture
                    // replaces the video.
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_play_video);
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                    playVideoText.setCompoundDrawables(drawable, null, null, null);
                    playVideoText.setText("");
                    wordImage.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                }
            });
            videoView.setMyPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(false);
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override // 开始渲染视频后图片变不可见
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            // The picture stays over the box until the first frame renders, and
                            // only then is it hidden.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                wordImage.setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // On a playback error, the file at the video's current path is deleted when it
                    // is a regular file, so a broken cached copy is not picked up on the next
                    // visit. The player is then reset.
                    File file = new File(videoView.videoPath);
                    if (file.isFile() && file.exists())
                        file.delete();
                    mediaPlayer.reset();
                    return false;
                }
            });

            // 视频播放旁边出现“播放视频”
            String wordVideoPath = MainApp.videoDir + MainApp.bookInfo.m_BookID + "_"+ currentWord.video;
            // Cached video name is videoDir plus the book id, an underscore and the video name. A
            // non-empty file there is played directly, with no network use.
            file = new File(wordVideoPath);
            if (file.exists() && file.isFile() && file.length() > 0) { // 视频已存在
                playVideoText.setVisibility(View.VISIBLE);
                videoView.setVideoPath(wordVideoPath);
            } else {
                // Otherwise the remote URL, with the file name added as a filename query
                // parameter, is passed through the app's proxy. With no URL or no name, the play
                // control stays hidden.
                String wordVideoUrl = currentWord.videourl;
                String name = currentWord.video;
                if (!TextUtils.isEmpty(wordVideoUrl) && !TextUtils.isEmpty(name)) {
                    wordVideoUrl = MainApp.getProxy().getProxyUrl(wordVideoUrl + "&filename=" + name);
                    // 显示播放旁播放按钮
                    playVideoText.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(wordVideoUrl);
                }
            }

            // 播放或停止视频
            playVideoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The control's own label decides what a tap does. Play attaches the loading
                    // bar, swaps the picture for the video and starts it; stop pauses the video
                    // and shows the picture again.
                    if (playVideoText.getText().toString().equals("")) { // 当前为播放按钮
                        videoView.attachLoadingBar(loadingBar, 0);
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_picture);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        playVideoText.setCompoundDrawables(drawable, null, null, null);
                        playVideoText.setText("");
                        wordImage.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    } else { // 点击后停止按钮
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_play_video);
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                        playVideoText.setCompoundDrawables(drawable, null, null, null);
                        playVideoText.setText("");
                        wordImage.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        videoView.pause();
                    }
                }
            });
        }

        // 是否显示单词图片
        if (TextUtils.isEmpty(currentWord.photo) || TextUtils.isEmpty(currentWord.photourl)) {
            // Only when there is neither a usable picture nor a video is the whole media frame
            // removed.
            if (currentWord.video == null || currentWord.video.length() <= 2) {
                final FrameLayout flVideo = rootView.findViewById(R.id.flVideo);
                flVideo.setVisibility(View.GONE);
            }
        } else {
            String ImgFile = ImgPath + currentWord.photo;
            file = new File(ImgFile);
            // 文件存在并且大小大于0，则直接使用文件，否则由网址下载
            boolean h = (!file.exists() || !file.isFile() || file.length() <= 0);
            if (h) { // 文件无效则下载
                ImageDownloadTask.BitmapCallback callback = new ImageDownloadTask.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        wordImage.setImageBitmap(bitmap);
                    }
                };
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask(callback, true);
                imageDownloadTask.executeOnExecutor(RequestSender.executor, currentWord.photourl, ImgFile);
            } else { // 文件有效则直接显示文件
                Bitmap bitmap = BitmapFactory.decodeFile(ImgFile);
                wordImage.setImageBitmap(bitmap);
            }
        }

        TextView textView;
        LinearLayout.LayoutParams lp;
        View div;
        int marginStart;

        // The fields run in parallel by meaning: meaning i owns example[i] and textbook[i], split
        // on "|". The audio lists are split on "##" and used up in order across all meanings.
        String[] wordCns = currentWord.wordcn.split("\\|");
        String[] wordExs = currentWord.example.split("\\|");
        String[] wordExAuds = currentWord.example_audio.split("##");
        String[] wordTbks = currentWord.textbook.split("\\|");
        String[] wordTbkAuds = currentWord.textbook_audio.split("##");

        // 是否显示例句
        boolean hasEx = false;
        String meaning, wordEx, wordTbk;
        // iEa and iTa run over every counted sentence of every meaning, so the n-th counted
        // example line takes the n-th example audio entry, whichever meaning it belongs to.
        int iEa = 0, iTa = 0;
        for (int i = 0; i < wordCns.length; i++) {
            meaning = wordCns[i].replace("\r\n", "");
            // A meaning that is empty after removing CRLF is skipped entirely, with no heading,
            // sentences or divider.
            if (meaning.length() <= 0)
                continue;
            wordEx = (i < wordExs.length) ? wordExs[i] : "";
            wordTbk = (i < wordTbks.length) ? wordTbks[i] : "";

            // 只有一条单词释义则不显示中文意思
            if (wordCns.length > 1) {
                textView = new TextView(baseActivity);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginStart = getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                lp.setMarginStart(marginStart);
                textView.setLayoutParams(lp);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setText(Html.fromHtml(meaning));
                textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                llExample.addView(textView);
            }

            // 是否显示例句
            if (wordEx.length() > 0) {
                // Each meaning's example text holds one sentence per CRLF-separated line.
                for (String line: wordEx.split("\r\n")) {
                    // Lines of three characters or fewer are skipped before an audio entry is
                    // taken, so they do not shift the later audio pairing.
                    if (line.length() <= 3) // 没有填写例句
                        continue;
                    String east;
                    // Entries past the end of the list, or blank ones, become "\", which means the
                    // sentence has no audio.
                    if (iEa < wordExAuds.length) { // 句子有声音文件
                        east = wordExAuds[iEa];
                        if (east.trim().length() == 0) // 没有声音文件
                            east = "\\";
                        iEa++;
                    } else {
                        east = "\\";
                    }
                    // A line that is just "\" still uses up its audio entry and counts toward
                    // hasEx, but it draws nothing.
                    hasEx = true;
                    if (line.trim().equals("\\")) // 没有填写例句
                        continue;

                    marginStart = 0;
                    // A line of the form English##translation splits at the first "##". Without
                    // "##" there is no translation row.
                    int index = line.indexOf("##");
                    String idea;
                    if (index >= 0) {
                        idea = line.substring(index + 2); // 例句中文意思
                        line = line.substring(0, index); // 例句英文
                    } else {
                        idea = "";
                    }
                    // 设置高亮重点词
                    line = line.replace("", "<u><font color=\"#F96037\">").replace("", "</font></u>");
                    if (line.length() > 0) {
                        textView = new TextView(baseActivity);
                        // marginStart tracks where the sentence text starts: 8 dp, plus 24 dp for
                        // the icon and 2 dp of padding when audio exists, giving 34 dp. The
                        // translation row below is indented by this value, so it lines up under
                        // the text.
                        marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                        textView.setLayoutParams(lp);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setText(Html.fromHtml(line));
                        textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        // 例句有声音文件
                        if (!east.trim().equals("\\")) {
                            String newPath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/audio/" + east;
                            file = new File(newPath);
                            bv = (file.exists() && file.isFile() && file.length() > 0);
                            if (bv) {
                                // 以下过程在例句左侧显示喇叭图标，点击后播放声音
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                Drawable iconDrawable = ContextCompat.getDrawable(baseActivity,
                                        R.drawable.ic_icon_indicator);
                                if (iconDrawable != null) {
                                    iconDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                                }
                                textView.setCompoundDrawables(iconDrawable, null, null, null);
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                                // 保存音频文件网址，供播放使用
                                textView.setTag(newPath);
                                textView.setOnClickListener(audioClickListener);
                            }
                        }
                        llExample.addView(textView);
                    }
                    // The translation is smaller and lighter than the sentence, and indented by
                    // the marginStart worked out above.
                    if (idea.length() > 0) {
                        textView = new TextView(baseActivity);
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMarginStart(marginStart);
                        textView.setLayoutParams(lp);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        textView.setText(Html.fromHtml(idea));
                        llExample.addView(textView);
                    }
                }
            }

            // 是否显示教材句子
            if (wordTbk.length() > 0) {
                // Textbook sentences follow the same rules as examples, with their own audio list
                // and their own counter iTa.
                for (String line: wordTbk.split("\r\n")) {
                    if (line.length() <= 3) // 没有填写例句
                        continue;
                    String tbku;
                    if (iTa < wordTbkAuds.length) { // 句子有声音文件
                        tbku = wordTbkAuds[iTa];
                        if (tbku.trim().length() == 0) // 没有声音文件
                            tbku = "\\";
                        iTa++;
                    } else {
                        tbku = "\\";
                    }
                    hasEx = true;
                    if (line.trim().equals("\\")) // 没有填写例句
                        continue;

                    marginStart = 0;
                    int index = line.indexOf("##");
                    String idea;
                    if (index >= 0) {
                        idea = line.substring(index + 2); // 例句中文意思
                        line = line.substring(0, index); // 例句英文
                    } else {
                        idea = "";
                    }
                    // 设置高亮重点词
                    line = line.replace("", "<u><font color=\"#F96037\">").
                            replace("", "</font></u>");
                    if (line.length() > 0) {
                        textView = new TextView(baseActivity);
                        marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp8);
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMarginStart(marginStart);
                        textView.setLayoutParams(lp);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.setText(Html.fromHtml(line));
                        textView.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        // 例句有声音文件
                        if (!tbku.trim().equals("\\")) {
                            String newPath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/audio/" + tbku;
                            file = new File(newPath);
                            bv = (file.exists() && file.isFile() && file.length() > 0);
                            if (bv) {
                                // 以下过程在例句左侧显示喇叭图标，点击后播放声音
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
                                Drawable iconDrawable = ContextCompat.getDrawable(baseActivity,
                                    R.drawable.ic_icon_indicator);
                                if (iconDrawable != null) {
                                    iconDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                            getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                                }
                                textView.setCompoundDrawables(iconDrawable, null, null, null);
                                marginStart += getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                                textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                                // 保存音频文件网址，供播放使用
                                textView.setTag(newPath);
                                textView.setOnClickListener(audioClickListener);
                            }
                        }
                        llExample.addView(textView);
                    }
                    if (idea.length() > 0) {
                        textView = new TextView(baseActivity);
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMarginStart(marginStart);
                        textView.setLayoutParams(lp);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        textView.setText(Html.fromHtml(idea));
                        llExample.addView(textView);
                    }
                }
            }
            // 将每一个中文意思完成的例句分成一块
            if (i < wordCns.length - 1) { // 不是最后一个中文释义
                div = new View(baseActivity);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp8), 0);
                div.setLayoutParams(lp);
                div.setBackgroundColor(getResources().getColor(R.color.colorLTGray));
                llExample.addView(div);
            }
        }

        // The section is hidden when no example or textbook line passed the length check.
        if (!hasEx)
            llExample.setVisibility(View.GONE);

        // 反义词
        llAntonym.setVisibility(View.GONE);
        // 同义词
        llSynonym.setVisibility(View.GONE);
        // 固定搭配
        llCollocation.setVisibility(View.GONE);
        // 词的音节划分
        if (currentWord.spelling.length() > 0) {
            // Only the syllable block is filled from data. The sections around it are hidden
            // whatever the word holds.
            llSpelling.setVisibility(View.VISIBLE);
            textView = new TextView(baseActivity);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            textView.setLayoutParams(lp);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            textView.setText(Html.fromHtml(currentWord.spelling));
            llSpelling.addView(textView);
        } else {
            llSpelling.setVisibility(View.GONE);
        }
        // 单词变形
        llWordForms.setVisibility(View.GONE);
        // 词条注释
        llNote.setVisibility(View.GONE);
        // 词义辨析
        llDiffer.setVisibility(View.GONE);
        // 重点词组
        llWordgroup.setVisibility(View.GONE);
        // 派生词
        llDerived.setVisibility(View.GONE);
        llWordFun.setVisibility(View.GONE);
        // 词根
        llWordRoot.setVisibility(View.GONE);

        // 读取单词字母读音文件
        String letterPath = MainApp.dataDir + "/Letter.data";
        file = new File(letterPath);
        letterAudio = null;
        if (file.exists()) { // 读取读音文件
            FileInputStream in;
            try {
                in = new FileInputStream(file);
                // The whole file is read in one call, with the buffer sized by available(). A zero
                // count leaves letterAudio null.
                if(in.getChannel().size() != 0) {
                    byte[] buffer = new byte[in.available()];
                    int count = in.read(buffer);
                    in.close();
                    letterAudio = count > 0 ? buffer : null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only units with a positive id record a "last studied" line in preferences, keyed by the
        // user's key, so the -100 unit is left out.
        if (currentUnit._id > 0) { // 保存学习信息
            SharedPreferences.Editor editor = PathBuilder.editPrefs(baseActivity, "", 0);
            String key = "ItemStudied" + baseActivity.userKey;
            String value = "您学习了单词 " + currentWord.worden;
            editor.putString(key, value);
            editor.apply();
        }

        // 记忆单词
        if (MainApp.userInfo.m_Studystate == 3) {
            nextButton.setText((currentUnit.StudyingIndex ==
                    unitWordCount - 1) ? "" : "");
            // 自动进入下一项
            if (MainApp.userInfo.m_autoNext) {
                // Auto-next setup: the counters reset, a main-looper Handler is created once, and
                // an existing task is reused before being posted at once. The return skips the
                // automatic playback below, because the task plays the first recording itself.
                autoNextCount = 0;
                autoNextPaused = 0;
                prevButton.setText("");
                prevButton.setVisibility(View.VISIBLE);

                if (handler == null)
                    handler = new Handler(Looper.getMainLooper());
                if (autoNextTask == null)
                    autoNextTask = new AutoNextTask();
                handler.postDelayed(autoNextTask, 0);

                return;
            }
        } else { // 单词读写
            nextButton.setText("");
        }
        // After the labels are set, the first enabled word button is played through the same
        // listener a tap uses, with the first button preferred.
        prevButton.setText("");

        // 播放声音
        if (readButton0.isEnabled())
            audioClickListener.onClick(readButton0);
        else if (readButton1.isEnabled())
            audioClickListener.onClick(readButton1);
    }

    // 自动播放是否已暂停，非0为暂停
    public int autoNextPaused;
    // 自动播放中已播放次数
    public int autoNextCount;
    /**
     * Set in onViewCreated only when the word names an audio file. AutoNextTask alternates between
     * the two.
     */
    public String primaryAudioPath, secondaryAudioPath; // 两个声音文件网址(或路径)
    // 定时播放特定声音文件
    public class AutoNextTask implements Runnable {
        // 是否已开始计时
        public boolean flag;
        // 累计暂停时间(毫秒)
        public int count;
        // 是否为首次执行
        public boolean delay;

        /**
         * delay starts true, so the first run plays immediately without waiting out the interval.
         */
        public AutoNextTask() {
            super();
            delay = true;
            flag = false;
        }

        @Override
        public void run() {
            // Once the fragment has no activity, the task removes its pending posts and clears
            // itself, so it stops rescheduling.
            if (getActivity() == null) {
                if (handler != null && autoNextTask != null) {
                    handler.removeCallbacks(autoNextTask);
                    autoNextTask = null;
                }
                return;
            }
            // onDestroyView nulls both fields, so a run that was already queued does nothing.
            if (handler == null || autoNextTask == null)
                return;
            // 已设置在声音播放暂停
            if (autoNextPaused != 0) {
                // While paused, the task checks again every 100 ms and neither counts time nor
                // plays.
                handler.postDelayed(this, 100L);
                return;
            }
            boolean next = true;
            // If the player is null, next stays true and the page advances at once. While audio
            // plays, flag is cleared, so idle time counts from 0 after each playback ends.
            if (mediaPlayer != null) {
                // 播放完毕
                if (!mediaPlayer.isPlaying()) {
                    // 设置延时标志
                    if (flag) {
                        count += 100;
                    } else {
                        flag = true;
                        count = 0;
                    }
                    // 已达到播放次数，时间间隔结束后跳往下一项
                    if (!delay && autoNextCount >= MainApp.userInfo.m_autoNextRepeat) {
                        // Example with interval 2 and repeat 2: the first run plays and the count
                        // becomes 1; 2000 ms after that ends, it plays again and the count becomes
                        // 2; 2000 ms after the second ends, next becomes true.
                        next = count >= MainApp.userInfo.m_autoNextInterval * 1000;
                    } else {
                    // 第一次或者已超过时间间隔
                        if (delay || count >= MainApp.userInfo.m_autoNextInterval * 1000) {
                            // 取交替播放声音文件
                            String audioPath;
                            // Even counts play the primary recording unless its path is empty; odd
                            // counts play the secondary unless its path is empty. Either way the
                            // other path is the fallback.
                            if (autoNextCount % 2 == 0 ?
                                    TextUtils.isEmpty(primaryAudioPath) :
                                    !TextUtils.isEmpty(secondaryAudioPath))
                                audioPath = secondaryAudioPath;
                            else
                                audioPath = primaryAudioPath;
                            if (!TextUtils.isEmpty(audioPath)) {
                                try {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(audioPath);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Counted even when both paths are empty or the play fails, so the
                            // repeat limit is still reached.
                            autoNextCount++;
                        }
                        next = false;
                    }
                } else {
                    flag = false;
                    next = false;
                }
            }
            if (next) { // 已达到结束条件，跳往下一项学习
                handler.removeCallbacks(autoNextTask);
                autoNextTask = null;
                // 换往下一个
                if (currentUnit.StudyingIndex < unitWords.size() - 1) {
                    currentUnit.StudyingIndex++;
                    baseActivity.navController.navigate(R.id.id_wordmain);
                }
            } else {
                // Any run that does not advance clears delay and polls again in 100 ms.
                delay = false;
                handler.postDelayed(this, 100L);
            }
        }
    };

    // 点击前后导航按钮
    public class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id;
            if (view == prevButton) {
                if (MainApp.userInfo.m_Studystate == 3) {
                    if (prevButton.getText() == "") {
                        // autoNextPaused is the flag that AutoNextTask polls. Setting it halts
                        // playback timing until it is cleared.
                        autoNextPaused = 1;
                        prevButton.setText("");
                        return;
                    }
                    if (prevButton.getText() == "") {
                        autoNextPaused = 0;
                        prevButton.setText("");
                        return;
                    }
                    if (prevButton.getText() != "")
                        return;
                    // There is no previous word before index 0.
                    if (currentUnit.StudyingIndex <= 0)
                        return;
                    baseActivity.beforeNavigate();
                    // The index is decremented first, because the rebuilt view reads StudyingIndex
                    // in onViewCreated.
                    currentUnit.StudyingIndex--;
                    baseActivity.navController.navigate(R.id.id_wordmain);
                } else {
                    if (currentUnit.StudyingIndex <= 0)
                        return;
                    baseActivity.beforeNavigate();
                    currentUnit.StudyingIndex--;
                    baseActivity.navController.navigate(R.id.id_wordmain);
                }
            } else if (view == nextButton) {
                // 不在记忆模式则跳往单词朗读
                if (MainApp.userInfo.m_Studystate != 3) {
                    baseActivity.beforeNavigate();
                    baseActivity.navController.navigate(R.id.id_wordread);
                    return;
                }
                // 返回单词列表或生词本
                if (nextButton.getText() == "") {
                    id = (currentUnit._id == -100) ? R.id.id_wordbook : R.id.id_wordlist;
                    baseActivity.navController.navigate(id);
                    return;
                }
                // 未到达最后一个单词则前进到下一个
                if (nextButton.getText() != "")
                    return;
                // Moving forward stops at the last entry of the list.
                if (currentUnit.StudyingIndex >= unitWords.size() - 1)
                    return;
                baseActivity.beforeNavigate();
                currentUnit.StudyingIndex++;
                baseActivity.navController.navigate(R.id.id_wordmain);
            }
        }
    }

    // 点击菜单按钮
    public class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // unitWords is fixed when the fragment is built. The menu opens only when it is
            // non-null.
            if (unitWords == null)
                return;
            baseActivity.beforeNavigate();
            WordMenuPopup mPopupWindow = new WordMenuPopup(baseActivity);
            mPopupWindow.show();
        }
    }

    // 声音文件播放完成后回调
    public PlaybackCallback playbackCallback;

    /**
     * Id of the view that started the current audio. The player listeners use it to reset the
     * right speaker icon.
     */
    public int audioViewId;
    // 点击发音按钮或例句声音图标
    public class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mediaPlayer == null)
                return;
            // 逐字母发音未结束时禁止播放
            if (!audioReady)
                return;

            // A tap while audio plays stops it and resets the previous view's icon, before the
            // tapped view becomes current.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // 把喇叭图标改回去
                View v = rootView.findViewById(audioViewId);
                if (v instanceof ImageView)
                    resetAudioIcon((ImageView) v);
            }
            // 准备读音
            audioViewId = view.getId();
            String path = (String) view.getTag();
            // Views with no path tag, or a tag shorter than three characters, only stop audio and
            // play nothing.
            if (path == null || path.length() < 3)
                return;

            int vId = view.getId();
            // Letter spelling is offered only on the two word buttons, and only when the setting
            // is on, letter data loaded and the word longer than one character.
            if (vId == R.id.ivAudio1 || vId == R.id.ivAudio0) { // 点击两个发音图标
                // 逐字母发音
                if (MainApp.userInfo.m_letterSound && letterAudio != null
                        && wordText.getText().toString().length() > 1) {
                    // ivAudio1 maps to type 0 and ivAudio0 to type 1. This selects the pair of
                    // offset rows used below.
                    int type = view.getId() == R.id.ivAudio1 ? 0 : 1;
                    audioReady = false;
                    String word = wordText.getText().toString();
                    // 字母读音播放完成后调用此函数播放单词读音
                    PlaybackCallback callback = new PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            playbackCallback = null;
                            audioReady = true;
                            // 字母发音完成后播放单词读音
                            if (mediaPlayer == null)
                                return;
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(path);
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            mediaPlayer.start();
                        }
                    };
                    playbackCallback = callback;
                    // Non-letters are removed and the rest uppercased, so each char minus 65 gives
                    // a column from 0 to 25.
                    word = word.replaceAll("[^a-zA-Z]", "");
                    word = word.toUpperCase();
                    byte[] buf = new byte[320000];
                    int index = 0;
                    char[] letters = word.toCharArray();
                    for (int i = 0; i < letters.length; i++) {
                        char letter = letters[i];
                        // LtrID chooses one of four 26-entry rows: type*2 for letters before the
                        // last, type*2+1 for the last. For type 1 and a final 'C', LtrID is 3,
                        // start is entry 2 + 78 = 80 and end is entry 81.
                        int LtrID = type * 2;
                        if (i == letters.length - 1)
                            LtrID++;
                        int[] LT;
                        LT = LetterOffsetTable.offsets;
                        int start = LT[(letter - 65) + 26 * LtrID];
                        int end = LT[(letter - 65) + 26 * LtrID + 1];
                        // Each letter's byte range from letterAudio is appended at index. index
                        // ends as the total length written to the file.
                        System.arraycopy(letterAudio, start, buf, index, end - start);
                        index += end - start;
                    }
                    // 写入临时音频文件
                    File audFile;
                    try {
                        // The same temp file is overwritten on each spelling. It is played by
                        // LetterSoundTask, which is posted on a Handler for the current looper and
                        // given the callback.
                        audFile = new File(MainApp.dataDir + "/TempLetter");
                        audFile.deleteOnExit();
                        FileOutputStream out = new FileOutputStream(audFile);
                        out.write(buf, 0, index);
                        out.close();
                        // 播放字母读音文件
                        new Handler().post(new LetterSoundTask(WordMain.this, audFile, callback));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If writing fails, the callback runs directly, so the word still plays and
                    // audioReady is set again.
                    callback.onFinished();
                    return;
                }
            }
            // A plain play clears any pending letter callback, so the next completion does not
            // replay a word.
            playbackCallback = null;
            audioReady = true;
            if (mediaPlayer == null)
                return;
            try{
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer.start();
        }
    }

    @Override
    public void onRequestResult(int type, String tag, JSONArray array, String err, byte[] bytes) {
        // Type 72 answers the request sent by the word-book button. An empty err marks the word
        // book for refresh before the toast is shown.
        if (type == 72) { // 加入或移出生词本的结果
            if (!tag.equals(requestTag))
                return;

            String err1 = (currentUnit._id == -100) ? "" : "";
            // 失败原因
            String err2 = "";
            String wordentry = currentWord.worden;
            if (err.equals(""))
                MainApp.bookInfo.m_wordbookrefresh = true;
            err2 = (err.equals("")) ? err1 + "" + wordentry + "" :
                    "" + err1 + "" + wordentry + "，请稍后再试。";
            Toast.makeText(baseActivity, err2, Toast.LENGTH_SHORT).show();

        } else if (type == 73) {
            // Type 73 carries the file name at index 0 and the URL at index 1. The name must pass
            // isPlainFileName before PathBuilder.join builds the target.
            String filename = array.optString(0, "");
            String wordVideoUrl = array.optString(1, "");
            if (!isPlainFileName(filename))
                return;
            // 下载文件
            new FileDownloader(baseActivity, wordVideoUrl, PathBuilder.join("", filename), null, 12, null).start();
        } else if (type == 74) {
            String wordVideoUrl = array.optString(0, "");
            // Type 74 keeps the first "##" segment and splits it at the first "|":
            // clip.mp4|URL##more gives the file name clip.mp4 and the URL.
            wordVideoUrl = wordVideoUrl.split("##")[0];
            int i = wordVideoUrl.indexOf("|");
            String filename = wordVideoUrl.substring(0, i);
            wordVideoUrl = wordVideoUrl.substring(i+1);
            if (!isPlainFileName(filename))
                return;
            new FileDownloader(baseActivity, wordVideoUrl, filename, null, 12, null).start();
        }
    }

    // 文件名不得包含目录部分
    private static boolean isPlainFileName(String name) {
        // Returns false for empty, "." and "..", for any slash or backslash, and for any name that
        // File.getName changes. This keeps the download target from carrying a directory part.
        if (TextUtils.isEmpty(name) || name.equals(".") || name.equals(".."))
            return false;
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
            return false;
        return new File(name).getName().equals(name);
    }

    /**
     * Main-looper handler for AutoNextTask. It is created only when auto-next starts, and nulled
     * on teardown.
     */
    public Handler handler;
    /**
     * The single auto-next runnable. It is nulled when it advances, is cancelled, or finds the
     * fragment gone.
     */
    public AutoNextTask autoNextTask;

    //声音播放完成后回调
    public interface PlaybackCallback {
        /**
         * Runs once a letter-by-letter spelling finishes, or at once if writing it failed.
         */
        void onFinished();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 停止定时播放声音
        if (handler != null) {
            if (autoNextTask != null) {
                handler.removeCallbacks(autoNextTask);
                autoNextTask = null;
            }
            // Nulling handler also makes any queued AutoNextTask run return without rescheduling.
            handler = null;
        }
        // 停止播放声音
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            // Nulled after release, so the listeners and the auto-next task skip playback
            // afterwards.
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        // The position is saved after pausing, so onResume can continue from the same frame.
        savedVideoPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero means there is nothing to resume, so a video that never started is not started
        // here.
        if (savedVideoPosition != 0) {
            videoView.seekTo(savedVideoPosition);
            videoView.start();
        }
    }
}
