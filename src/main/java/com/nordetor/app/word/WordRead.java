/*
 * Each visit handles one word. onViewCreated picks it by unit.StudyingIndex, wires every view, and
 * autoplays the first available audio. Moving between words only changes StudyingIndex and
 * navigates to this destination again, so the whole page is rebuilt. One MediaPlayer serves both
 * word audios and the recording playback, and audioViewId names the icon whose level it updates. A
 * recording runs from startRecording until RecordTimer finishes or the user taps again, which
 * calls stopRecording. RecordWorker then converts and scores the file and passes the result to
 * showScore. onDestroyView releases the player and recorder.
 */
package com.nordetor.app.word;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.AudioRecorder;
import com.nordetor.mjxqyy.utilitis.AudioScorer;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.ExamplesCallback;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.PermissionCallback;
import com.nordetor.mjxqyy.utilitis.TaskWorker;

import app.ads2.BookData;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Follow-reading of the word at the unit's StudyingIndex: plays its two audios, records the pupil
 * (RECORD_AUDIO; length/12+2 seconds or until tapped again), converts the PCM to WAV, scores it
 * (AudioScorer, funcid 21) and shows shields, score and comment. A better score is kept in
 * readscore/readscore5 and uploaded (funcid 111). Next goes on to spelling ("继续"), or in
 * follow-reading mode (1) to the next word.
 */
public class WordRead extends BaseFragment {
    /**
     * These are read once, when the fragment is created. The BookData objects are the unit's own,
     * so scores written to currentWord are seen by updateStats and by other pages.
     */
    public final BookInfo.UnitInfo unit = MainApp.adManager.currentUnit;
    public final ArrayList<BookData> wordList = unit.m_wordlist;
    public BookData currentWord;

    public Button preButton, nextButton;
    public LinearLayout llShield, llScore, llHisScore;
    public TextView tvScore, tvComment, tvMyScore, wordText, recordText;
    public ImageView ivShield1, ivShield2, ivShield3, ivShield4, ivShield5;
    public ImageView star1, star2, star3, recordIcon, playRecordIcon;

    public MediaPlayer player;
    /**
     * This is the view id of the icon that is playing now. The player listeners and play() look it
     * up to set its level.
     */
    public int audioViewId;
    public AudioRecorder recorder;
    public RecordTimer recordTimer;
    public int countdownSeconds;
    /**
     * This flag is set only between startRecording and stopRecording. It blocks audio playback and
     * turns a tap on the record button into a stop.
     */
    public boolean recording;
    /**
     * recordPath has no extension. processRecording reads recordPath + "_out.pcm" and writes
     * recordPath + ".wav".
     */
    public String recordPath, recordName;
    /**
     * This holds the tag of the latest add or remove request, so onRequestResult answers only its
     * own reply.
     */
    public String requestTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "WordRead";
        return inflater.inflate(R.layout.fragment_wordread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, MainApp.adManager.author);
        // With no words, the page leaves at once and no player is created. This is why
        // onDestroyView checks the player for null.
        if (wordList == null || wordList.size() == 0) {
            activity.navController.navigate(R.id.id_wordlist);
            return;
        }
        // An index left past the end, for example after the list shrank, restarts at the first
        // word.
        if (unit.StudyingIndex >= wordList.size()) {
            unit.StudyingIndex = 0;
        }
        currentWord = wordList.get(unit.StudyingIndex);
        activity.setTitles(unit.unitname, currentWord.word);

        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Level 0 marks the icon as playing. Completion puts it back to 1, the level
                // setAudio gives a playable icon.
                View v = rootView.findViewById(audioViewId);
                if (v instanceof ImageView) ((ImageView) v).setImageLevel(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion can arrive after the view is gone. The check keeps the listener from
                // touching rootView then.
                if (getView() == null) return;
                View v = rootView.findViewById(audioViewId);
                if (v instanceof ImageView) ((ImageView) v).setImageLevel(1);
            }
        });

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView tvWordcn = rootView.findViewById(R.id.tvWordcn);
        TextView tvPhonetic = rootView.findViewById(R.id.tvPhonetic);
        ImageView ivAudio0 = rootView.findViewById(R.id.ivAudio0);
        ImageView ivAudio1 = rootView.findViewById(R.id.ivAudio1);
        preButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        llShield = rootView.findViewById(R.id.llShield);
        llScore = rootView.findViewById(R.id.llScore);
        llHisScore = rootView.findViewById(R.id.llHisScore);
        tvScore = rootView.findViewById(R.id.tvScore);
        tvComment = rootView.findViewById(R.id.tvComment);
        tvMyScore = rootView.findViewById(R.id.tvHisScore);
        ivShield1 = rootView.findViewById(R.id.ivShield1);
        ivShield2 = rootView.findViewById(R.id.ivShield2);
        ivShield3 = rootView.findViewById(R.id.ivShield3);
        ivShield4 = rootView.findViewById(R.id.ivShield4);
        ivShield5 = rootView.findViewById(R.id.ivShield5);
        star1 = rootView.findViewById(R.id.ivStar1);
        star2 = rootView.findViewById(R.id.ivStar2);
        star3 = rootView.findViewById(R.id.ivStar3);
        LinearLayout llStar = rootView.findViewById(R.id.llStar);
        recordText = rootView.findViewById(R.id.tvRecordText);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClick();
                // A unit id of −100 is the word-book unit, and it returns to the word book instead
                // of the unit's word list.
                activity.navController.navigate(unit._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
            }
        });
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClick();
                new ReadAloudTask(activity).start();
            }
        });

        // The position is 1-based. For example, StudyingIndex 4 in a unit of 20 words shows
        // 第5/20个.
        tvTitle.setText(String.format(Locale.CHINESE, unit._id == -100 ? "单词本-跟读（第%d/%d个）" : "跟读（第%d/%d个）",
                unit.StudyingIndex + 1, unit.wordcount));
        // INVISIBLE rather than GONE keeps the Next button in place on the first word.
        preButton.setVisibility(unit.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        // Follow-reading mode (1) and the word book step through the words; otherwise the word
        // goes on to spelling.
        if (MainApp.settings.mode == 1 || unit._id == -100) {
            // On the last index the label becomes 结束, which NavClickListener treats as leaving.
            // For example, a list of 20 words gets it at index 19.
            nextButton.setText(unit.StudyingIndex >= wordList.size() - 1 ? "结束" : "下一个");
        } else {
            nextButton.setText("继续");
        }
        NavClickListener navListener = new NavClickListener();
        preButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);

        wordText.setText(currentWord.word);
        // Meanings are separated by "|", and each one goes on its own line.
        tvWordcn.setText(Html.fromHtml(currentWord.meaning.replace("|", "<br>")));
        tvPhonetic.setText(currentWord.phonetic);

        Button btAddWord = rootView.findViewById(R.id.btAddword);
        btAddWord.setText(unit._id == -100 ? "移出单词本" : "加入单词本");
        Drawable drawable = getResources().getDrawable(unit._id == -100 ? R.drawable.ic_remove_word : R.drawable.ic_add_word);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set to
        // 24 dp first or the icon does not show.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAddWord.setCompoundDrawables(null, drawable, null, null);
        btAddWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Words without a positive id send nothing, and requestTag keeps its previous
                // value.
                if (currentWord.id > 0) {
                    requestTag = new HttpPostTask(activity).addWord(String.valueOf(72), "0",
                            String.valueOf(currentWord.id), String.valueOf(unit._id), String.valueOf(MainApp.adManager.bookId));
                }
            }
        });

        // This directory holds the book's audio and also this page's recordings.
        String audioDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/";
        AudioClickListener audioListener = new AudioClickListener();
        setAudio(ivAudio0, audioDir + currentWord.audioFile, audioListener);
        setAudio(ivAudio1, audioDir + currentWord.audioFileAlt, audioListener);

        // The word book has no per-unit stars or best score, so those rows are hidden.
        if (unit._id == -100) {
            llStar.setVisibility(View.GONE);
            llHisScore.setVisibility(View.GONE);
        } else {
            llStar.setVisibility(View.VISIBLE);
            showBestScore();
            showStars();
        }

        // The recording is kept per user and word, next to the book's audio files.
        new File(audioDir).mkdirs();
        // The name joins user and word, so each user keeps one recording per word, and a new one
        // overwrites it.
        recordName = MainApp.settings.userId + "_" + currentWord.id;
        recordPath = audioDir + recordName;
        // Longer words get more time. For example, "apple" (5 characters) gives 5/12 + 2 = 2 s,
        // and a 25-character phrase gives 2 + 2 = 4 s.
        countdownSeconds = currentWord.word.length() / 12 + 2;
        recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds));
        // Level 1 shows that an earlier recording can be played.
        playRecordIcon.setImageLevel(new File(recordPath + ".wav").exists() ? 1 : 0);
        rootView.findViewById(R.id.rlRecord).setOnClickListener(new RecordClickListener());
        rootView.findViewById(R.id.rlPlayRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused while recording and after the player has been released.
                if (recording || player == null) return;
                File wav = new File(recordPath + ".wav");
                if (!wav.exists() || wav.length() <= 0) return;
                play(R.id.ivPlayrecord, wav.getPath());
            }
        });

        // The shield and score rows stay hidden until showScore has a result for this visit.
        llShield.setVisibility(View.INVISIBLE);
        llScore.setVisibility(View.INVISIBLE);

        // Autoplay uses the first audio that exists. If neither exists, nothing plays.
        if (ivAudio0.isEnabled()) audioListener.onClick(ivAudio0);
        else if (ivAudio1.isEnabled()) audioListener.onClick(ivAudio1);
    }

    /**
     * setAudio gives an icon a tag and a listener only when its file exists, is a regular file and
     * is not empty. Otherwise the icon is disabled at level 0, so AudioClickListener never sees
     * it.
     */
    public void setAudio(ImageView icon, String path, View.OnClickListener listener) {
        File file = new File(path);
        boolean ok = file.exists() && file.isFile() && file.length() > 0;
        if (ok) {
            icon.setTag(path);
            icon.setOnClickListener(listener);
        }
        icon.setImageLevel(ok ? 1 : 0);
        icon.setEnabled(ok);
    }

    public void play(int viewId, String path) {
        // The previous icon is set back to level 1 before audioViewId is overwritten. Otherwise
        // that icon would stay at the playing level.
        if (player.isPlaying()) {
            player.stop();
            View v = rootView.findViewById(audioViewId);
            if (v instanceof ImageView) ((ImageView) v).setImageLevel(1);
        }
        audioViewId = viewId;
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        player.start();
    }

    /**
     * readscore is stored as ten times the shown score. For example, 87 shows as 8.7. The row
     * appears only after a graded reading, meaning readscore5 is above 0.
     */
    public void showBestScore() {
        if (currentWord.readscore5 > 0) {
            tvMyScore.setText(String.format(Locale.CHINESE, "本人最高得分：%s", new DecimalFormat("0.0").format(currentWord.readscore / 10f)));
            llHisScore.setVisibility(View.VISIBLE);
        } else {
            llHisScore.setVisibility(View.GONE);
        }
    }

    public void showStars() {
        star1.setImageResource(currentWord.readscore5 > 2 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        star2.setImageResource(currentWord.writescore5 > 2 ? R.drawable.ic_star_on : R.drawable.ic_star_off);
        boolean third;
        // When both exercise levels are −1, the word has no exercises and star 3 needs reading and
        // writing at 3 or more. Otherwise each exercise level that is 0 or above must be at least
        // 3, and −1 counts as passed.
        if (currentWord.ex1score5 == -1 && currentWord.ex2score5 == -1) {
            third = currentWord.readscore5 >= 3 && currentWord.writescore5 >= 3;
        } else {
            third = !(currentWord.ex1score5 >= 0 && currentWord.ex1score5 < 3)
                    && !(currentWord.ex2score5 >= 0 && currentWord.ex2score5 < 3);
        }
        star3.setImageResource(third ? R.drawable.ic_star_on : R.drawable.ic_star_off);
    }

    /** Recomputes the unit's averages after a new reading score (same rules as WordWrite). */
    public void updateStats() {
        // Negative unit ids, such as the word book, have no unit totals to update.
        if (unit._id < 0) return;
        int donecount = 0, err = 0, rightcount = 0;
        double scoreread = 0, scorewrite = 0, scoreexer = 0;
        for (int i = 0; i < wordList.size(); i++) {
            BookData word = wordList.get(i);
            // A word counts as done when reading and writing are above 2 and each exercise is
            // either absent (score −1) or above level 2.
            if (word.readscore5 > 2 && word.writescore5 > 2
                    && (word.ex1score == -1 || word.ex1score5 > 2)
                    && (word.ex2score == -1 || word.ex2score5 > 2)) donecount++;
            if (word.readscore > 0) scoreread += word.readscore;
            if (word.writescore > 0) scorewrite += word.writescore;
            if (word.ex1score > 0) scoreexer += word.ex1score;
            if (word.ex2score > 0) scoreexer += word.ex2score;
            if (word.readscore5 > 2) rightcount++;
            if (word.writescore5 > 2) rightcount++;
            if (word.ex1score5 > 2) rightcount++;
            if (word.ex2score5 > 2) rightcount++;
            // A try counts as an error when its score is 0 or above but its level is below 3.
            if (word.readscore >= 0 && word.readscore5 < 3) err++;
            if (word.writescore >= 0 && word.writescore5 < 3) err++;
            if (word.ex1score >= 0 && word.ex1score5 < 3) err++;
            if (word.ex2score >= 0 && word.ex2score5 < 3) err++;
        }
        unit.donecount = donecount;
        // Dividing by 10 undoes the ×10 storage. For example, read scores summing to 1600 over 20
        // words give 1600 / 20 / 10 = 8.
        unit.readscore = unit.wordcount > 0 ? (int) (scoreread / unit.wordcount / 10) : 0;
        unit.writescore = unit.wordcount > 0 ? (int) (scorewrite / unit.wordcount / 10) : 0;
        // Each word has one reading and one writing question, and the rest are exercises. For
        // example, 50 questions and 20 words leave 10 exercises.
        int exerCount = unit.m_questionCount - unit.wordcount * 2;
        unit.usescore = exerCount > 0 ? (int) (scoreexer / exerCount / 10) : 0;
        unit.wordwrongcount = err;
        if (unit.m_questionCount > 0) {
            // rightcount is taken over all questions. For example, 35 of 50 gives "70.0%". With no
            // questions, the previous rate is kept.
            unit.wordrightrate = new DecimalFormat("0.0").format(rightcount * 100.0 / unit.m_questionCount) + "%";
        }
        showStars();
    }

    public void startRecording() {
        // The recorder is taken from the shared instance when first needed and released in
        // onDestroyView.
        if (recorder == null) recorder = AudioRecorder.instance;
        // Playback stops so the player's output is not recorded.
        if (player.isPlaying()) player.stop();
        recording = true;
        recordIcon.setImageResource(R.drawable.ic_record_u);
        recordText.setText("正在录音，点击结束");
        llShield.setVisibility(View.INVISIBLE);
        llScore.setVisibility(View.INVISIBLE);
        // The worker is handed over before start, so the finished file reaches processRecording.
        recorder.prepare(recordPath, new RecordWorker());
        recorder.start();
        recordTimer = new RecordTimer(countdownSeconds * 1000L);
        recordTimer.start();
    }

    public void stopRecording() {
        // The guard makes repeated stops harmless, for example a timer finish after a tap, or a
        // navigation tap when nothing is recording.
        if (!recording) return;
        recording = false;
        if (recordTimer != null) recordTimer.cancel();
        if (recorder != null) recorder.stop();
        recordIcon.setImageResource(R.drawable.ic_record);
        // This text stays until showScore puts back the prompt.
        recordText.setText("正在打分……");
    }

    /** Shows a score from AudioScorer; a better score is stored and uploaded. */
    public void showScore(int code, String score, int level, String comment) {
        // A score arriving after the page closed is dropped and is not saved.
        if (getView() == null) return;
        recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds));
        tvComment.setText(comment);
        llScore.setVisibility(View.VISIBLE);
        // On failure, only the comment appears. The score is blanked and nothing is stored.
        if (code != 0) {
            tvScore.setText("");
            return;
        }
        tvScore.setText("得分：" + score);
        ImageView[] shields = {ivShield1, ivShield2, ivShield3, ivShield4, ivShield5};
        for (int i = 0; i < shields.length; i++) {
            // The first level shields are filled. For example, level 3 fills shields 1 to 3 and
            // leaves 4 and 5 empty.
            shields[i].setImageResource(level > i ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
        }
        llShield.setVisibility(View.VISIBLE);
        playRecordIcon.setImageLevel(1);
        // The score text is parsed and truncated after scaling by 10. For example, "7.86" becomes
        // 78.
        int newScore = (int) (Double.parseDouble(score) * 10);
        // Only a strictly higher score replaces the stored one, so an equal score leaves the level
        // and the server data unchanged.
        if (newScore > currentWord.readscore) {
            currentWord.readscore = newScore;
            currentWord.readscore5 = level;
            // Negative unit ids keep the better score on the word only, with no upload, best-score
            // row or unit totals.
            if (unit._id >= 0) {
                // The fourth value is this word's question count, which is its exercises plus
                // reading and writing.
                new HttpPostTask(activity).submitWord(String.valueOf(111), String.valueOf(unit.m_questionCount),
                        String.valueOf(currentWord.id), String.valueOf((currentWord.exercise == null ? 0 : currentWord.exercise.size()) + 2),
                        String.valueOf(currentWord.readscore), String.valueOf(currentWord.writescore),
                        String.valueOf(currentWord.ex1score), String.valueOf(currentWord.ex2score));
                showBestScore();
                updateStats();
            }
        }
    }

    @Override
    public void onRequestResult(int type, String tag, JSONArray result, String actMsg) {
        // Matching the tag ignores replies to requests made on other pages or to older taps.
        if (type == 72 && tag.equals(requestTag)) {
            String sAct = unit._id == -100 ? "移出" : "添加";
            String sMsg = actMsg.equals("OK") ? sAct + "单词“" + currentWord.word + "”成功。"
                    : "未能正确" + sAct + "单词“" + currentWord.word + "，请稍后再试。";
            // Only a successful change flags the word list as changed, so other screens can reload
            // it.
            if (actMsg.equals("OK")) MainApp.adManager.wordListChanged = true;
            Toast.makeText(activity, sMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled first, so onFinish cannot call stopRecording on a released
        // recorder.
        if (recordTimer != null) recordTimer.cancel();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recording = false;
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
            player = null;
        }
    }

    public class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps are ignored during recording and after the player has been released.
            if (player == null || recording) return;
            String path = (String) v.getTag();
            if (path == null) return;
            play(v.getId(), path);
        }
    }

    public class RecordClickListener implements View.OnClickListener, PermissionCallback {
        @Override
        public void onClick(View v) {
            if (player == null) return;
            if (recording) {
                stopRecording();
                return;
            }
            // Permission is asked on every start. The answer arrives in onPermissionResult with
            // request code 9.
            activity.requestPermission(9, this, Manifest.permission.RECORD_AUDIO);
        }

        @Override
        public void onPermissionResult(int[] grantResults, int requestCode) {
            // The answer may come after the page has closed, and then no recording starts.
            if (getView() == null) return;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Ends the recording when its time is up. */
    public class RecordTimer extends CountDownTimer {
        public RecordTimer(long millis) {
            // The timer ticks once a second to update the remaining time.
            super(millis, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // This shows whole seconds left, rounded down. For example, 2999 ms shows 2.
            if (recording) recordText.setText(String.format(Locale.CHINESE, "%d秒后结束", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (getView() != null) stopRecording();
        }
    }

    /** Called on the recorder's thread once the PCM file is complete: WAV, then scoring. */
    public class RecordWorker implements TaskWorker, ExamplesCallback {
        @Override
        public void processRecording() {
            // The conversion runs on the calling thread. The UI is touched only inside the posted
            // Runnable.
            final String wav = recordPath + ".wav";
            CommonUtils.pcmToWav(recordPath + "_out.pcm", wav);
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) return;
                    // The scorer reports back through onResult, which hands its segment count to
                    // showScore as the shield level.
                    new AudioScorer(currentWord.word, recordName, wav, unit._id, RecordWorker.this);
                }
            });
        }

        @Override
        public void onResult(int code, String score, int segments, String feedback) {
            showScore(code, score, segments, feedback);
        }
    }

    public class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Any recording is stopped before leaving, so the timer and recorder do not outlive
            // the word.
            stopRecording();
            activity.playClick();
            if (v == preButton) {
                // The index never goes below 0. Navigating to this same destination rebuilds the
                // page for the new word.
                if (unit.StudyingIndex > 0) unit.StudyingIndex--;
                activity.navController.navigate(R.id.id_wordread);
            } else if (v == nextButton) {
                String label = nextButton.getText().toString();
                // The button label set in onViewCreated decides the destination. 继续 goes to
                // writing, 下一个 advances, and 结束 leaves the unit.
                if (label.equals("继续")) {
                    activity.navController.navigate(R.id.id_wordwrite);
                } else if (label.equals("下一个")) {
                    unit.StudyingIndex++;
                    activity.navController.navigate(R.id.id_wordread);
                } else {
                    activity.navController.navigate(unit._id == -100 ? R.id.id_wordbook : R.id.id_wordlist);
                }
            }
        }
    }
}
