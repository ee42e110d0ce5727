/*
 * Shows one word of the current book's letter list at a time, across two panels: a media panel
 * (brush-stroke video or picture, an optional word video, two pronunciation buttons) and a
 * spelling and recording panel reached with the continue button. loadWord stops the shared
 * players, timers and recorder, then fills the views from wordList. The previous and next buttons
 * act on their current label text, so loadWord and the continue handler must keep those labels
 * consistent. A pronunciation tap either plays a cached clip directly or, for a multi-letter word,
 * first plays the word spelled out from per-letter clips in Letter.data while
 * HighlightCountdownTimer steps a highlight across it. Recording is gated by recordState and a
 * permission request, time-limited by RecordCountdownTimer, and scored through ScoreCallback,
 * which drops results for a word no longer shown.
 */
package com.nordetor.mjxqyy.columns.letter;

import app.common.core.columns.letter.MergedAudioPlayTask;
import app.common.core.columns.letter.PlaybackCompletionListener;
import app.common.core.columns.letter.RecordPlayClickListener;
import app.common.core.columns.letter.RecordResultCallback;
import app.common.core.util.BaseFragment;
import app.common.core.util.ImageDownloadTask;
import app.common.core.util.LetterOffsetTable;
import app.common.core.util.RecordingController;
import app.common.core.util.RequestSender;
import app.common.core.util.SpeechScoring;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.DataSave;
import com.nordetor.mjxqyy.userdata.WordData;
import com.nordetor.mjxqyy.utilitis.BaseActivity;
import com.nordetor.mjxqyy.utilitis.CustomVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The players, recorder and timers live in fields shared by every handler; loadWord, the continue
 * handler and onDestroyView stop or cancel them before moving on.
 */
public class LetterMain extends BaseFragment {

    public ImageView iv_audio0, iv_audio1, iv_play_video, iv_play_video2;
    public ImageView img_word, iv_playrecord, iv_record;
    public TextView tv_title, tv_worden, tv_wordcn, tv_phonetic, tv_record_text;
    public TextView tv_score, tv_comment;
    public RelativeLayout rl_record, rl_play_record;
    public FrameLayout fl_video_word;
    public CustomVideoView video_brush, video_word;
    public Button bt_pre, bt_nxt;
    public LinearLayout ll_spell;
    /**
     * Same list object as DataSave.Letter_wordlist, not a copy, so indexes passed to loadWord are
     * checked against its current size.
     */
    public final ArrayList<WordData> wordList = DataSave.Letter_wordlist;
    /**
     * audioReady is false only while a spelled-out playback is pending, and it blocks further
     * audio taps; the other two flags are reread from preferences on every loadWord.
     */
    public boolean audioReady, letterSoundEnabled, wordAnimateEnabled;
    /**
     * recordState is 0 when idle and 1 once a recording tap is accepted; playingViewId is the id
     * of the audio button whose icon the player callbacks update; recordSeconds is set by the
     * continue handler from the word length.
     */
    public int currentIndex, recordState, recordSeconds, playingViewId;
    public MediaPlayer wordPlayer, recordPlayer;
    public WordData currentWord;
    /**
     * Set only while a spelled playback is pending; wordPlayer's completion listener calls it, and
     * onSpellFinished clears it first so a later completion does not run it again.
     */
    public PlaybackCallback playbackCallback;
    public HighlightCountdownTimer highlightTimer;
    public RecordCountdownTimer recordCountdown;
    public String audioDir, imageDir;
    public RecordingController recorder;
    public boolean recordFinished, hasScore;
    /**
     * Whole contents of Letter.data, or null when the file is missing, empty or unreadable; null
     * turns off spelled playback.
     */
    public byte[] letterAudioData;

    public interface PlaybackCallback {
        void onSpellFinished();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "LetterMain";
        return inflater.inflate(R.layout.fragment_lettermain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.currentBook.m_BookName, "趣学字母");
        audioDir = MainApp.rootPath + "/book" + MainApp.currentBook.m_BookID + "/audio/";
        File file = new File(this.audioDir);
        // If the audio or image folder cannot be created the method stops here, leaving players,
        // views and listeners unset and no word loaded.
        if (!file.exists() && !file.mkdirs()) return;
        imageDir = MainApp.rootPath + "/book" + MainApp.currentBook.m_BookID + "/img/";
        file = new File(this.imageDir);
        if (!file.exists() && !file.mkdirs()) return;
        wordPlayer = new MediaPlayer();
        // On the playing button's drawable, level 0 marks playing and level 1 idle; preparing a
        // clip sets 0, and completion restores 1.
        wordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                View v = rootView.findViewById(playingViewId);
                if (v instanceof ImageView) ((ImageView) v).setImageLevel(0);
            }
        });
        wordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion can arrive after the view is gone, and viewDestroyed keeps it from
                // touching views or the spell callback then.
                if (viewDestroyed) return;
                if (mediaPlayer != null && rootView != null) {
                    View v = rootView.findViewById(playingViewId);
                    if (v instanceof ImageView) ((ImageView) v).setImageLevel(1);
                }
                if (playbackCallback != null) playbackCallback.onSpellFinished();
            }
        });
        recordPlayer = new MediaPlayer();
        tv_title = rootView.findViewById(R.id.tvTitle);
        tv_worden = rootView.findViewById(R.id.tvWorden);
        tv_wordcn = rootView.findViewById(R.id.tvWordcn);
        tv_phonetic = rootView.findViewById(R.id.tvPhonetic);
        iv_audio0 = rootView.findViewById(R.id.ivAudio0);
        iv_audio1 = rootView.findViewById(R.id.ivAudio1);
        img_word = rootView.findViewById(R.id.ivWord);
        video_brush = rootView.findViewById(R.id.vvBrush);
        video_word = rootView.findViewById(R.id.vvWord);
        iv_play_video = rootView.findViewById(R.id.ivPlayVideo);
        iv_play_video2 = rootView.findViewById(R.id.ivPlayVideo2);
        ProgressBar pb_video_brush = rootView.findViewById(R.id.pbLoading);
        ProgressBar pb_video_word = rootView.findViewById(R.id.pbLoading2);
        FrameLayout fl_video_brush = rootView.findViewById(R.id.flVideo);
        fl_video_word = rootView.findViewById(R.id.flVideo2);
        bt_pre = rootView.findViewById(R.id.btPre);
        bt_nxt = rootView.findViewById(R.id.btNxt);
        ll_spell = rootView.findViewById(R.id.llSpell);
        rl_play_record = rootView.findViewById(R.id.rlPlayRecord);
        rl_record = rootView.findViewById(R.id.rlRecord);
        tv_record_text = rootView.findViewById(R.id.tvRecordText);
        iv_playrecord = rootView.findViewById(R.id.ivPlayrecord);
        iv_record = rootView.findViewById(R.id.ivRecord);
        tv_score = rootView.findViewById(R.id.tvScore);
        tv_comment = rootView.findViewById(R.id.tvComment);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_video_brush.getLayoutParams();
        // The brush frame is 0.56 of the screen width less 40 tall; a 1080-wide screen gives 0.56
        // × 1040 = 582. The same params object is applied to the word video frame so both frames
        // match.
        params.height = (int) (0.56 * (MainApp.screenWidth - 40));
        fl_video_brush.setLayoutParams(params);
        fl_video_word.setLayoutParams(params);
        //配置Video
        video_brush.setProgressBar(pb_video_brush, View.GONE);
        video_word.setProgressBar(pb_video_word, View.GONE);
        video_brush.initPlayer();
        video_word.initPlayer();
        // audioData stays null unless Letter.data exists, has a non-zero size and a read returns
        // bytes; an IOException also leaves it null.
        byte[] audioData = null;
        String path = MainApp.rootPath + "/Letter.data";
        File file2 = new File(path);
        if (file2.exists()) {
            try (FileInputStream fis = new FileInputStream(file2)) {
                if (fis.getChannel().size() != 0) {
                    // The buffer is sized from available() and filled by one read call; a result
                    // of zero or less discards it.
                    audioData = new byte[fis.available()];
                    int length = fis.read(audioData);
                    fis.close();
                    if (length <= 0) audioData = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                audioData = null;
            }
        }
        letterAudioData = audioData;
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back toggles the menu and returns to the word list screen.
                activity.toggleMenu();
                activity.navController.navigate(R.id.id_letterwords);
            }
        });
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());

        img_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipWordImage(LetterMain.this);
            }
        });
        bt_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both navigation buttons branch on label text rather than on state: 返回 leaves for
                // the word list and 上一个 loads the previous word.
                if (bt_pre.getText().toString().equals("返回")) {
                    activity.navController.navigate(R.id.id_letterwords);
                } else {
                    if (bt_pre.getText().toString().equals("上一个")) {
                        loadWord(currentIndex - 1);
                    }
                }
            }
        });
        bt_nxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 继续 switches from the media panel to the spelling and recording panel; any other
                // label is 返回 or 下一个, handled in the else branch.
                if (bt_nxt.getText().toString().equals("继续")) {
                    // Both videos, recording playback, the countdown and the recorder are stopped
                    // and dropped before the switch, so nothing from the media panel or an earlier
                    // recording keeps running.
                    video_brush.pause();
                    video_word.pause();
                    if (recordPlayer != null) {
                        if (recordPlayer.isPlaying()) recordPlayer.stop();
                        recordPlayer.reset();
                    }
                    if (recordCountdown != null) {
                        recordCountdown.cancel();
                        recordCountdown = null;
                    }
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    fl_video_word.setVisibility(View.GONE);
                    ll_spell.setVisibility(View.VISIBLE);
                    // On the last word the right button becomes 返回 instead of offering another
                    // word.
                    if (currentIndex == wordList.size() - 1) bt_nxt.setText("返回");
                    else bt_nxt.setText("下一个");
                    // Recording time grows one second per 12 characters of the English text:
                    // length 5 gives 0 + 2 = 2 seconds, and length 26 gives 2 + 2 = 4.
                    recordSeconds = (currentWord.worden.length() / 12) + 2;
                    // The hint means tap to record, ends automatically after N seconds; the same
                    // string goes to the completion listener below.
                    String string = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", recordSeconds);
                    tv_record_text.setText(string);
                    tv_score.setText("");
                    tv_comment.setText("");
                    iv_record.setImageResource(R.drawable.ic_record);
                    // Back to idle so RecordClickListener accepts the next tap.
                    recordState = 0;
                    // A saved recording is looked up as <userId>_<wordId>.wav in the book's audio
                    // folder; the play-record icon shows level 1 only when that file exists and is
                    // non-empty.
                    String recordPath = MainApp.rootPath + "/book" + MainApp.currentBook.m_BookID + "/audio/"
                            + MainApp.currentUser.m_UserID + "_" + currentWord.wordid + ".wav";
                    File file = new File(recordPath);
                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        iv_playrecord.setImageLevel(0);
                    } else {
                        iv_playrecord.setImageLevel(1);
                    }
                    iv_playrecord.setTag(recordPath);
                    rl_play_record.setOnClickListener(new RecordPlayClickListener(LetterMain.this, recordPath));
                    View.OnClickListener listener = new RecordClickListener();
                    rl_record.setOnClickListener(listener);
                    recordPlayer.setOnCompletionListener(new PlaybackCompletionListener(LetterMain.this, string));
                } else {
                    if (bt_nxt.getText().toString().equals("返回")) {
                        activity.navController.navigate(R.id.id_letterwords);
                    } else {
                        if (bt_nxt.getText().toString().equals("下一个")) {
                            loadWord(currentIndex + 1);
                        }
                    }
                }
            }
        });
        // Starts at the index stored in DataSave.Letter_word_index; an out-of-range value makes
        // loadWord return without filling the views.
        loadWord(DataSave.Letter_word_index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Players are released and nulled so that AudioClickListener and other null-checking code
        // return early; the countdown and recorder are cancelled and dropped, while highlightTimer
        // is only cancelled.
        if (wordPlayer != null) {
            if (wordPlayer.isPlaying()) wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
        if (recordPlayer != null) {
            if (recordPlayer.isPlaying()) recordPlayer.stop();
            recordPlayer.release();
            recordPlayer = null;
        }
        if (highlightTimer != null) highlightTimer.cancel();
        if (recordCountdown != null) {
            recordCountdown.cancel();
            recordCountdown = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * When word animation is on, spins the word image one full turn around its vertical axis over
     * two seconds; the large camera distance keeps the perspective flat during the turn.
     */
    public static void flipWordImage(LetterMain activity) {
        if (activity.wordAnimateEnabled) {
            activity.img_word.setCameraDistance(60000.0F);
            ObjectAnimator anim = ObjectAnimator.ofFloat(activity.img_word, "rotationY", new float[]{0.0F, 360.0F});
            anim.setDuration(2000L);
            anim.start();
        }
    }

    public final void loadWord(int index) {
        // Indexes outside 0..size-1 are ignored, so an empty list or a stale index leaves the
        // current word showing.
        if (index < 0 || index > wordList.size() - 1) return;
        // Highlight, word audio, countdown, recorder and recording playback from the previous word
        // are stopped first; wordPlayer is only stopped here because the audio click path resets
        // it before setting each new source.
        if (highlightTimer != null) highlightTimer.cancel();
        if (wordPlayer != null) {
            if (wordPlayer.isPlaying()) wordPlayer.stop();
        }
        if (recordCountdown != null) {
            recordCountdown.cancel();
            recordCountdown = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recordPlayer != null) {
            if (recordPlayer.isPlaying()) recordPlayer.stop();
        }
        // Every load starts on the media panel with the spelling panel hidden; the word video
        // frame is hidden again below if the word has no video.
        fl_video_word.setVisibility(View.VISIBLE);
        ll_spell.setVisibility(View.GONE);
        currentIndex = index;
        currentWord = wordList.get(index);
        // Clears any spell lock left by a spelled playback cut short by this load.
        audioReady = true;
        // Preferences are reread for each word so toggles changed elsewhere take effect on the
        // next load; both default to on.
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        letterSoundEnabled = sp.getBoolean("AbdcLetterSound", true);
        wordAnimateEnabled = sp.getBoolean("AbdcWordAnimate", true);
        int size = wordList.size();
        // The title shows a 1-based position, such as 第3/26个 for index 2 in a 26-word list.
        String title = String.format(Locale.CHINESE, "爱背单词（第%d/%d个）", index + 1, size);
        tv_title.setText(title);
        // The brush video replaces the picture only for a word whose index field is 0 and whose
        // English text is one character.
        if (currentWord.index == 0 && currentWord.worden.length() == 1) {
            video_brush.setVisibility(View.VISIBLE);
            img_word.setVisibility(View.GONE);
            video_brush.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (viewDestroyed) return;
                    iv_play_video.setVisibility(View.VISIBLE);
                }
            });

            video_brush.setMyPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Starting and then pausing at once leaves the video loaded and paused at its
                    // beginning, and the play overlay's click resumes it.
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    video_brush.start();
                    video_brush.requestFocus();
                    video_brush.pause();
                }
            });

            video_brush.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // On a playback error the file at the view's current path is deleted, so a
                    // broken cached video is not reused on a later load, and the player is reset.
                    File file = new File(video_brush.currentPath);
                    if (file.isFile() && file.exists()) file.delete();
                    mediaPlayer.reset();
                    return false;
                }
            });
            // A cached video is named <videoDir><bookId>_<name>; when it is missing or empty, the
            // video is streamed through the proxy with &filename=<name> appended. If the URL or
            // name is empty, no source is set.
            String videoPath = MainApp.videoDir + MainApp.currentBook.m_BookID + "_" + currentWord.videobrush;
            File videoFile = new File(videoPath);
            if (!videoFile.exists() || !videoFile.isFile() || videoFile.length() <= 0) {
                String videoUrl = currentWord.videobrushurl;
                String videoName = currentWord.videobrush;
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoName)) {
                    videoUrl = MainApp.getProxy().getProxyUrl(videoUrl + "&filename=" + videoName);
                    iv_play_video.setVisibility(View.VISIBLE);
                    video_brush.setVideoPath(videoUrl);
                }
            } else {
                iv_play_video.setVisibility(View.VISIBLE);
                video_brush.setVideoPath(videoPath);
            }
            iv_play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    video_brush.start();
                    iv_play_video.setVisibility(View.GONE);
                }
            });
        } else {
            video_brush.setVisibility(View.GONE);
            img_word.setVisibility(View.VISIBLE);
            iv_play_video.setVisibility(View.GONE);
            // The picture is decoded from the image folder when cached; otherwise
            // ImageDownloadTask gets photourl and imagePath as arguments, and its callback sets
            // the bitmap.
            String imagePath = imageDir + currentWord.photo;
            File imageFile = new File(imagePath);
            if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                img_word.setImageBitmap(bitmap);
            } else {
                new ImageDownloadTask(new ImageDownloadTask.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        img_word.setImageBitmap(bitmap);
                    }
                }, true).executeOnExecutor(RequestSender.executor, currentWord.photourl, imagePath);
            }
        }
        // The word video repeats the brush-video setup with its own player, overlay and file
        // names; a word without a video hides the whole frame.
        if (!TextUtils.isEmpty(currentWord.video)) {
            fl_video_word.setVisibility(View.VISIBLE);
            video_word.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (viewDestroyed) return;
                    iv_play_video2.setVisibility(View.VISIBLE);
                }
            });
            video_word.setMyPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    video_word.start();
                    video_word.requestFocus();
                    video_word.pause();
                }
            });
            video_word.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    File file = new File(video_word.currentPath);
                    if (file.isFile() && file.exists()) file.delete();
                    mediaPlayer.reset();
                    return false;
                }
            });
            String videoPath = MainApp.videoDir + MainApp.currentBook.m_BookID + "_" + currentWord.video;
            File videoFile = new File(videoPath);
            if (!videoFile.exists() || !videoFile.isFile() || videoFile.length() <= 0) {
                String videoUrl = currentWord.videourl;
                String videoName = currentWord.video;
                if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(videoName)) {
                    videoUrl = MainApp.getProxy().getProxyUrl(videoUrl + "&filename=" + videoName);
                    iv_play_video2.setVisibility(View.VISIBLE);
                    video_word.setVideoPath(videoUrl);
                }
            } else {
                iv_play_video2.setVisibility(View.VISIBLE);
                video_word.setVideoPath(videoPath);
            }
            iv_play_video2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_play_video2.setVisibility(View.GONE);
                    video_word.start();
                }
            });
        } else {
            fl_video_word.setVisibility(View.GONE);
        }
        tv_worden.setText(currentWord.worden);
        // Meanings separated by | appear on separate lines: a|b becomes a<br>b before HTML
        // parsing.
        tv_wordcn.setText(Html.fromHtml(currentWord.wordcn.replace("|", "<br>")));
        tv_phonetic.setText(currentWord.phonetic);
        // One listener serves both audio buttons. A button is enabled when the word names its
        // clip, but its tag holds a path only when that clip exists locally and is non-empty, so a
        // tap without a local file plays nothing.
        AudioClickListener listener = new AudioClickListener();
        if (!TextUtils.isEmpty(currentWord.audio0)) {
            iv_audio0.setImageLevel(1);
            iv_audio0.setOnClickListener(listener);
            iv_audio0.setEnabled(true);
            String audioPath = audioDir + currentWord.audio0;
            iv_audio0.setTag(null);
            File audioFile = new File(audioPath);
            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                iv_audio0.setTag(audioPath);
            }
        } else {
            iv_audio0.setImageLevel(0);
            iv_audio0.setEnabled(false);
        }
        if (!TextUtils.isEmpty(currentWord.audio1)) {
            iv_audio1.setImageLevel(1);
            iv_audio1.setOnClickListener(listener);
            iv_audio1.setEnabled(true);
            String audioPath = audioDir + currentWord.audio1;
            iv_audio1.setTag(null);
            File audioFile = new File(audioPath);
            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
                iv_audio1.setTag(audioPath);
            }
        } else {
            iv_audio1.setImageLevel(0);
            iv_audio1.setEnabled(false);
        }
        // Plays the first available pronunciation at once, preferring audio0.
        if (iv_audio0.isEnabled()) listener.onClick(iv_audio0);
        else {
            if (iv_audio1.isEnabled()) listener.onClick(iv_audio1);
        }
        // The first word offers 返回 on the left; every other word offers 上一个.
        if (currentIndex == 0) bt_pre.setText("返回");
        else bt_pre.setText("上一个");
        // The spelling panel was hidden earlier in this method, so after each load the right
        // button reads 继续.
        if (ll_spell.getVisibility() == View.GONE) bt_nxt.setText("继续");
        else {
            if (currentIndex == wordList.size() - 1) bt_nxt.setText("返回");
            else bt_nxt.setText("下一个");
        }
    }

    /**
     * Plays the tapped button's clip, interrupting any clip already playing; for a multi-letter
     * word with letter sounds on, the word is first played letter by letter, then the clip.
     */
    public class AudioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // No playback once the player is released, and no new playback while a spelled word is
            // still pending.
            if (wordPlayer == null) return;
            if (!audioReady) return;
            if (wordPlayer.isPlaying()) {
                wordPlayer.stop();
                // Puts the previously playing button back to its idle icon before playingViewId
                // changes.
                View view = rootView.findViewById(playingViewId);
                if (view instanceof ImageView) ((ImageView) view).setImageLevel(1);
            }
            playingViewId = v.getId();
            String path = (String) v.getTag();
            // A missing or very short tag means there is no local clip, so nothing plays.
            if (path == null || path.length() < 3) return;
            if (v.getId() == R.id.ivAudio1 || v.getId() == R.id.ivAudio0) {
                flipWordImage(LetterMain.this);
                if (letterSoundEnabled && letterAudioData != null && LetterMain.this.tv_worden.getText().toString().length() > 1) {
                    // ivAudio1 picks letter-clip set 0 and ivAudio0 picks set 1; set 0 steps the
                    // highlight every 1100 ms and set 1 every 700 ms.
                    int audioIndex = (v.getId() == R.id.ivAudio1 ? 0 : 1);
                    audioReady = false;
                    String word = tv_worden.getText().toString();
                    // Runs once the spelled letters have played: it clears the pending state, then
                    // plays the tapped button's own clip from its file.
                    PlaybackCallback callback = new PlaybackCallback() {

                        @Override
                        public void onSpellFinished() {
                            playbackCallback = null;
                            audioReady = true;
                            if (wordPlayer != null) {
                                try {
                                    wordPlayer.reset();
                                    wordPlayer.setDataSource(path);
                                    wordPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                wordPlayer.start();
                            }
                        }
                    };
                    int durationMs = (audioIndex == 0 ? 1100 : 700);
                    // The timer runs 100 ms plus one interval per character of the displayed word,
                    // non-letters included, and ticks once per interval; cat on ivAudio1 gives 100
                    // + 3 × 1100 = 3400 ms.
                    highlightTimer = new HighlightCountdownTimer(100 + word.length() * durationMs, durationMs);
                    playbackCallback = callback;
                    // Only ASCII letters are kept, upper-cased, so subtracting A maps each one to
                    // 0..25.
                    word = word.replaceAll("[^a-zA-Z]", "").toUpperCase();
                    // Stitched clips collect in this fixed 320000-byte buffer; offset ends as the
                    // count of bytes used.
                    byte[] buffer = new byte[320000];
                    int offset = 0;
                    char[] chars = word.toCharArray();
                    highlightTimer.start();
                    // Stitch each letter's clip out of the letter audio data into one buffer
                    for (int i = 0; i < chars.length; i++) {
                        char ch = chars[i];
                        // Each set has two rows of 26 table entries: the first row serves every
                        // letter but the last, the second row serves the final letter. Entries n
                        // and n+1 bound a clip in letterAudioData. For CAT in set 0, C uses
                        // entries 2..3, A uses 0..1, and T, being last, uses 26 + 19 = 45..46.
                        int recordingIndex = audioIndex * 2 + (i == chars.length - 1 ? 1 : 0);
                        int startPos = LetterOffsetTable.offsets[recordingIndex * 26 + ch - 'A'];
                        int endPos = LetterOffsetTable.offsets[recordingIndex * 26 + ch - 'A' + 1];
                        System.arraycopy(letterAudioData, startPos, buffer, offset, endPos - startPos);
                        offset += endPos - startPos;
                    }
                    try {
                        // The stitched bytes overwrite TempLetter under the root path and are
                        // handed, with the callback, to MergedAudioPlayTask, posted through a
                        // Handler on this thread.
                        File file = new File(MainApp.rootPath + "/TempLetter");
                        file.deleteOnExit();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(buffer, 0, offset);
                        fos.close();
                        new Handler().post(new MergedAudioPlayTask(LetterMain.this, file, callback));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If the temp file cannot be written, the spelling is skipped and the
                        // callback plays the clip directly.
                        callback.onSpellFinished();
                    }
                } else {
                    // Single letters, letter sounds off or no Letter.data: play the clip at once
                    // and make sure no spell callback remains.
                    playbackCallback = null;
                    audioReady = true;
                    if (wordPlayer != null) {
                        try {
                            wordPlayer.reset();
                            wordPlayer.setDataSource(path);
                            wordPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        wordPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * Starts a recording on tap when idle; recordState moves to 1 at once, so repeat taps during
     * the permission prompt or the recording are ignored.
     */
    public class RecordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (recordState != 0) return;
            recordState = 1;
            // Request code 9 is checked again in the callback so only this request's result is
            // handled.
            activity.requestPermission(9, new RecordPermissionCallback(), Manifest.permission.RECORD_AUDIO);
        }

        public class RecordPermissionCallback implements BaseActivity.PermissionListener {
            public RecordPermissionCallback() {
            }

            @Override
            public void onResult(int requestCode, @NonNull int[] grantResults) {
                if (requestCode == 9) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // While recording, the play-record icon shows level 0 and the record icon
                        // switches to its active drawable.
                        iv_playrecord.setImageLevel(0);
                        iv_record.setImageResource(R.drawable.ic_record_u);
                        // Output goes to <userId>_<wordId> in the book's audio folder; the same
                        // path and name are given to RecordResultCallback.
                        String recordName = MainApp.currentUser.m_UserID + "_" + currentWord.wordid;
                        String recordPath = MainApp.rootPath + "/book" + MainApp.currentBook.m_BookID + "/audio/" + recordName;
                        // The recorder comes from RecordingControllerBuilder.instance when the
                        // field is empty, and stays there until a countdown finish, a new word,
                        // the continue tap or onDestroyView drops it.
                        if (recorder == null) recorder = RecordingController.RecordingControllerBuilder.instance;
                        recorder.setOutput(recordPath, new RecordResultCallback(RecordClickListener.this, recordPath, recordName));
                        // The countdown lasts recordSeconds seconds with one-second ticks, and its
                        // onFinish stops the recorder.
                        recordCountdown = new RecordCountdownTimer(recordSeconds * 1000, 1000);
                        recordCountdown.start();
                        recorder.start(null);
                    } else {
                        // On denial a toast says there is no recording permission, and recordState
                        // returns to 0 so the user can tap again.
                        Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                        recordState = 0;
                    }
                }
            }
        }

    }


    /**
     * Highlights one character of tv_worden per tick, left to right; ticks past the last character
     * leave the word plain.
     */
    public class HighlightCountdownTimer extends CountDownTimer {

        public int charIndex = 0;

        public HighlightCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // The text is reread each tick and rebuilt from its plain string, which drops the
            // previous tick's spans, so only the character at charIndex is highlighted.
            String word = tv_worden.getText().toString();
            SpannableString highlightedWord = new SpannableString(word);
            for (int i = 0; i < word.length(); i++) {
                if (i == charIndex) {
                    // The highlighted letter is drawn opaque green at 1.2 times normal size.
                    highlightedWord.setSpan(new ForegroundColorSpan(0xFF00FF00), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    highlightedWord.setSpan(new RelativeSizeSpan(1.2f), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tv_worden.setText(highlightedWord);
            charIndex++;
        }

        @Override
        public void onFinish() {
            // On finish the plain text replaces the last highlighted version; this is skipped once
            // the view is gone.
            if (viewDestroyed) return;
            String word = tv_worden.getText().toString();
            tv_worden.setText(word);
        }

    }

    /**
     * Shows a speech score for the word id it was created with; results arriving after the page
     * closed or after moving to another word are dropped.
     */
    public class ScoreCallback implements SpeechScoring.ScoreListener {

        public final int wordId;

        public ScoreCallback(int wordId) {
            this.wordId = wordId;
        }

        @Override
        public void onScore(int code, String result, int score, String message) {
            if (activity.isFinishing()) return;
            if (viewDestroyed) return;
            if (wordId != currentWord.wordid) return;
            // Displayed as 得分：<result>, meaning score, with the message on the comment line.
            String displayText = String.format(Locale.CHINESE, "得分：%s", result);
            tv_score.setText(displayText);
            tv_comment.setText(message);
            // hasScore records that a score arrived; only when recordFinished is already set does
            // this also restore the idle hint, record icon and play-record icon.
            hasScore = true;
            if (recordFinished) {
                String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", recordSeconds);
                tv_record_text.setText(hint);
                iv_record.setImageResource(R.drawable.ic_record);
                updatePlayRecordView(iv_playrecord);
            }
        }
    }

    public class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            activity.toggleMenu();
        }
    }

    /**
     * Counts down the recording time, showing the seconds left, and stops the recorder when time
     * is up.
     */
    public class RecordCountdownTimer extends CountDownTimer {

        public final int totalSeconds;

        public RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Whole seconds of the full length, used to discard out-of-range tick values; 2000 ms
            // gives 2.
            totalSeconds = (int) (millisInFuture / 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Updates stop once the page is closing, the view is gone, the recorder was dropped or
            // recordState is no longer 1.
            if (activity.isFinishing() || viewDestroyed || recorder == null) return;
            if (recordState != 1) return;
            // Remaining time is truncated to whole seconds, so 1999 ms shows 1; the hint means
            // ends in N seconds.
            int remainingSeconds = (int) (millisUntilFinished / 1000);
            if (remainingSeconds < 0 || remainingSeconds > totalSeconds) return;
            String hint = String.format(Locale.CHINESE, "%d秒后结束", remainingSeconds);
            tv_record_text.setText(hint);
        }

        @Override
        public void onFinish() {
            if (activity.isFinishing()) return;
            if (viewDestroyed) return;
            if (recorder != null) {
                try {
                    // stop can throw IllegalStateException, which is logged; the recorder field is
                    // cleared either way.
                    recorder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                recorder = null;
            }
        }
    }
}
