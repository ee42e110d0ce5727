/*
 * Shows one picture-choice exercise for the word at the unit's StudyingIndex: onViewCreated loads
 * that word's BookData into progress, fills in the question text, audio button, a grid of choice
 * pictures and three stars, and then starts playback. The click, touch and media listeners are
 * built with this fragment and work on its public fields. updateStatistics recomputes the unit
 * totals in unitInfo and redraws the stars from progress, and reportStatistics sends the current
 * word's scores, so both need onViewCreated to have set progress first. onRequestResult handles
 * the reply to an add-word request, and onDestroyView frees the player and stops the timer.
 */
package com.nordetor.app.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.MediaCompletionHandler;
import app.core.RequestParams;
import com.nordetor.mjxqyy.userdata.ExerData;
import app.ads2.BookData;
import app.ads.TaggedPreparedListener;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise2  extends BaseFragment {
    public int wordIndex;
    /**
     * Read once, when the fragment is constructed, so the fragment keeps working on the unit that
     * was current at that point; wordList is that unit's word list.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public final ArrayList wordList = unitInfo.m_wordlist;
    public BookData progress;
    public TextView tipsView;
    public Button prevButton;
    public Button nextButton;
    public ImageView starView1;
    public ImageView starView2;
    public ImageView starView3;
    /**
     * Reset to -1 each time the view is built.
     */
    public int selectedAnswer;
    public MediaPlayer audioPlayer;
    public TaskCountDownTimer countdownTimer;
    public int score;
    public String imageDir;
    public ExerData currentItem;
    public ImageView audioView;
    public LinearLayout questionsLayout;
    public String[] choices;
    /**
     * onRequestResult only reacts to an add-word reply whose word id equals this value.
     */
    public String pendingWord;

    public final @Override View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page key is set before the layout is inflated, so it is already in place when
        // onViewCreated runs.
        pageKey = "WordExercise2";
        return inflater.inflate(R.layout.fragment_wordexercise2, container, false);
    }

    public final @Override void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing, then released and set to null so it
        // cannot be used after release.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying())
                audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        // The timer is cancelled here because onViewCreated creates it for every new view.
        if (countdownTimer != null)
            countdownTimer.cancel();
    }

    public final @Override void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, MainApp.adManager.author);
        // Leaves for the word menu when the index is past the end of the list, the entry is null
        // or the word has no exercises; this check also assigns progress, so every later step can
        // rely on it.
        if (unitInfo.StudyingIndex >= wordList.size() ||
            (progress = (BookData)wordList.get(unitInfo.StudyingIndex)) == null ||
            progress.exercise == null) {
            activity.navController.navigate(R.id.id_wordmain);
            return;
        }
        activity.setTitles(unitInfo.unitname, progress.word);
        Exercise2AudioClickListener audioListener = new Exercise2AudioClickListener(this);
        audioPlayer = new MediaPlayer();
        audioPlayer.setOnPreparedListener(new TaggedPreparedListener(11, this));
        audioPlayer.setOnCompletionListener(new MediaCompletionHandler(15, this));
        TextView titleView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        starView1 = rootView.findViewById(R.id.ivStar1);
        starView2 = rootView.findViewById(R.id.ivStar2);
        starView3 = rootView.findViewById(R.id.ivStar3);
        wordIndex = 0;
        score = 0;
        selectedAnswer = -1;
        imageDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                                                MainApp.adManager.bookId, "/img/");
        rootView.findViewById(R.id.ivBack).setOnClickListener(
                    new WordExerciseNextListener(this));
        rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);
        int unitWordLen = wordList.size();
        // The counter is 1-based, so StudyingIndex 0 in a 10-word unit shows "1/10".
        titleView.setText(String.format(Locale.CHINESE, "运用练习 %d/%d",
                                        unitInfo.StudyingIndex + 1, unitWordLen));
        // The first word has nothing before it, so the previous button is hidden.
        if (unitInfo.StudyingIndex == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        // With exercises left for this word the button reads "continue"; on the unit's last word
        // it reads "end"; otherwise it reads "next". For example, curexer_index 0 with 2 exercises
        // gives 0 < 1, so it reads "continue".
        if (progress.curexer_index < progress.exercise.size() - 1)
            nextButton.setText("继续");
        else if (unitInfo.StudyingIndex == unitWordLen - 1)
            nextButton.setText("结束");
        else
            nextButton.setText("下一个");
        currentItem = progress.exercise.get(progress.curexer_index);
        String audioFile = currentItem.media;
        ImageView audioView = rootView.findViewById(R.id.ivAudio);
        this.audioView = audioView;
        String audioPath = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"),
                                                        MainApp.adManager.bookId, "/audio/", audioFile);
        File file = new File(audioPath);
        // Only an existing, non-empty file gets its path stored as the tag, image level 1 and the
        // click listener; otherwise level 0 is shown and the icon gets no listener.
        if (file.exists() && file.isFile() && file.length() > 0) {
            audioView.setTag(audioPath);
            audioView.setImageLevel(1);
            audioView.setOnClickListener(audioListener);
        } else
            audioView.setImageLevel(0);
        TextView questionView = rootView.findViewById(R.id.tvQuestion);
        String question = currentItem.question;
        if (question == null)
            question = "";
        // 题干取 ^ 之前的部分
        int sepIndex = question.indexOf("^");
        // For example "apple^x" shows "apple"; with no "^" the whole question is shown.
        questionView.setText(sepIndex >= 0 ? question.substring(0, sepIndex) : question);
        questionView.setOnClickListener(audioListener);
        TextView infoView = rootView.findViewById(R.id.tvExerciseInfo);
        infoView.setText("请根据题干，选出正确的图片。");
        (tipsView = rootView.findViewById(R.id.tvTips)).setOnClickListener(
                    new TipsClickListener(this));
        questionsLayout = rootView.findViewById(R.id.llQuestions);
        String choicesText = currentItem.items;
        // A null items field becomes "", which split turns into one empty choice rather than none.
        choices = (choicesText != null ? choicesText : "").split("\r\n");
        GameTouchListener touchListener = new GameTouchListener(8, this);

        LinearLayout linearLayout = null;
        for (int index = 0; index < choices.length; ++index) {
            // A new row is started at each even index, so there are two pictures per row; 5
            // choices give rows of 2, 2 and 1. Index 0 is even, so linearLayout is never null when
            // a picture is added.
            if (index % 2 == 0) {
                linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER); // 居中对齐
                // 使根布局的定位参数生效
                LinearLayout.LayoutParams rootParams =
                    new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootParams.gravity = Gravity.CENTER;
                linearLayout.setLayoutParams(rootParams);
                questionsLayout.addView(linearLayout);
            }
            // 创建 ImageView
            ImageView picture = new ImageView(activity);
            // 设置定位参数（Gravity=center）
            LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
            imageParams.gravity = Gravity.CENTER;

            // 设置边距（使用 dimension 资源设置 margin）
            imageParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp8)
            );
            picture.setLayoutParams(imageParams);
            picture.setBackgroundResource(R.drawable.gradual_bluefull);
            File imageFile = new File(imageDir + choices[index]);
            // A missing image file is replaced by a load-failure bitmap at the same 128x96 dp
            // size.
            if (imageFile.exists())
                picture.setImageURI(Uri.fromFile(imageFile));
            else
                picture.setImageBitmap(CommonUtils.createDrawableBitmap(activity,
                            R.drawable.img_load_failure,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp96),
                            false));
            picture.setScaleType(ImageView.ScaleType.FIT_XY);
            picture.setOnTouchListener(touchListener);
            // The tag holds the picture's position in choices.
            picture.setTag(index);
            linearLayout.addView(picture);
        }
        Button button = rootView.findViewById(R.id.btAddword);
        button.setText("加入单词本");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_word);
        drawable.setBounds(0, 0,
            getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
            getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        button.setCompoundDrawables(null, drawable, null, null);
        button.setOnClickListener(new AddWordClickListener(this));
        updateStatistics();
        WordExercise2ClickListener clickListener = new WordExercise2ClickListener(this);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // The timer is only created here, not started.
        countdownTimer = new TaskCountDownTimer(15, this);
        // 自动开始听
        audioListener.onClick(audioView);
    }

    // 统计本单元各项得分，并刷新三颗星
    public final void updateStatistics() {
        // A negative unit id skips both the unit totals and the star refresh.
        if (unitInfo._id < 0)
            return;
        double totalScore = 0;
        double readScore = 0;
        double writeScore = 0;
        int donecount = 0;
        int rightcount = 0;
        int wrongcount = 0;
        for (int i = 0; i < unitInfo.m_wordlist.size(); i++) {
               // This local progress hides the field inside the loop; the star code after the loop
               // uses the field, which is the current word.
               BookData progress = (BookData) unitInfo.m_wordlist.get(i);

            // A word counts as done when the read and write levels are both above 2, and each
            // use score is either -1 or its level above 2.
            if (progress.readscore5 > 2 && progress.writescore5 > 2) {
                if  ((progress.ex1score == -1 || progress.ex1score5 > 2) &&
                        (progress.ex2score == -1 || progress.ex2score5 > 2))
                    ++donecount;
            }
            // Only positive scores are summed, so -1 (not taken) adds nothing.
            if (progress.readscore > 0) {
                readScore += progress.readscore;
            }
            if (progress.writescore > 0) {
                writeScore += progress.writescore;
            }
            if (progress.ex1score > 0) {
                totalScore += progress.ex1score;
            }
            if (progress.ex2score > 0) {
                totalScore += progress.ex2score;
            }
            // rightcount counts each of the four parts whose level is above 2, so one word can add
            // up to 4.
            if (progress.readscore5 > 2)
                ++ rightcount;
            if (progress.writescore5 > 2)
                ++ rightcount;
            if (progress.ex1score5 > 2)
                ++ rightcount;
            if (progress.ex2score5 > 2)
                ++ rightcount;
            // A part counts as wrong when it has a score (0 or more) but a level below 3.
            if ((progress.readscore >= 0) && (progress.readscore5 < 3))
                ++wrongcount;
            if ((progress.writescore >= 0) && (progress.writescore5 < 3))
                ++wrongcount;
            if (progress.ex1score >= 0 && (progress.ex1score5 < 3))
                ++wrongcount;
            if (progress.ex2score >= 0 && (progress.ex2score5 < 3))
                ++wrongcount;
        }
        unitInfo.donecount = donecount;
        if (unitInfo.wordcount > 0) {
            // This is the average score per word divided by 10 and cut to an int: read total 1800
            // over 3 words gives 600 / 10 = 60, then 6.
            unitInfo.readscore = (int)(readScore / (double)unitInfo.wordcount / 10.0);
            unitInfo.writescore = (int) (writeScore / (double)unitInfo.wordcount / 10.0);
        } else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }
        // The use divisor is the question count minus two per word, one each for reading and
        // writing: 10 questions and 3 words leave 4 use questions.
        if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0)
            unitInfo.usescore = (int) (totalScore /
                    (double) (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10.0);
        else
            unitInfo.usescore = 0;
        unitInfo.wordwrongcount = wrongcount;
        DecimalFormat df = new DecimalFormat("0.0");
        // For example 7 right out of 10 questions gives "70.0%".
        unitInfo.wordrightrate = df.format((double)rightcount * 100.0 / (double)unitInfo.m_questionCount) + "%";

        if (progress.readscore5 >= 3)
            starView1.setImageResource(R.drawable.ic_star_on);
        else
            starView1.setImageResource(R.drawable.ic_star_off);
        if (progress.writescore5 >= 3)
            starView2.setImageResource(R.drawable.ic_star_on);
        else
            starView2.setImageResource(R.drawable.ic_star_off);
        // When the word has no use exercises (both levels -1), the third star is lit only if
        // reading and writing both reached 3. Otherwise it is off if either use level is between 0
        // and 2, and on in every other case.
        if (progress.ex1score5 == -1 && progress.ex2score5 == -1) {
            if (progress.readscore5 >= 3 && progress.writescore5 >= 3)
                starView3.setImageResource(R.drawable.ic_star_on);
            else
                starView3.setImageResource(R.drawable.ic_star_off);
        } else {
            if ((progress.ex1score5 >= 0) && (progress.ex1score5 < 3))
                starView3.setImageResource(R.drawable.ic_star_off);
            else if ((progress.ex2score5 >= 0) && (progress.ex2score5 < 3))
                starView3.setImageResource(R.drawable.ic_star_off);
            else
                starView3.setImageResource(R.drawable.ic_star_on);
        }
    }

    // 上报当前单词的练习结果
    public final void reportStatistics() {
        if (unitInfo._id < 0)
            return;
        // The value sent in the unit slot is the unit's question count.
        String unitId = String.valueOf(unitInfo.m_questionCount);
        String wordIndex = String.valueOf(progress.id);
        // The exercise count plus 2 gives the word's total parts, counting reading and writing: 2
        // exercises send 4.
        String wordCount = String.valueOf(progress.exercise.size() + 2);
        String readLevel = String.valueOf(progress.readscore);
        String writeLevel = String.valueOf(progress.writescore);
        String useLevel = String.valueOf(progress.ex1score);
        String useLevel2 = String.valueOf(progress.ex2score);
        HttpPostTask apiTask = new HttpPostTask(activity);
        // The first argument is always the constant 111; every score is sent as a decimal string,
        // and -1 means the part was not taken.
        apiTask.submitWord(String.valueOf(111), unitId, wordIndex,
                           wordCount, readLevel, writeLevel, useLevel, useLevel2);
    }

    public final @Override void onRequestResult(
                            int statusType, String wordId, JSONArray wordList, String taskStatus) {
        // Only reply type 72 is handled, and only when it carries the word this fragment asked to
        // add.
        if (statusType == 72 && wordId.equals(pendingWord)) {
            String msgPart1;
            String msgPart2;
            String oldWord = progress.word;
            if (taskStatus.equals("OK")) {
                // This flag is set only when the status is "OK"; any other status shows the
                // failure toast instead.
                MainApp.adManager.wordListChanged = true;
                msgPart1 = "添加单词“";
                msgPart2 = "”成功。";
            } else {
                msgPart1 = "未能正确添加单词“";
                msgPart2 = "，请稍后再试。";
            }
            // buildPath is used here just to join the three message parts around the word.
            Toast.makeText(activity, RequestParams.buildPath(msgPart1, oldWord, msgPart2),
                           Toast.LENGTH_SHORT).show();
        }
    }
}
