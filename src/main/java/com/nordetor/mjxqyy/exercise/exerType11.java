/*
 * Shows one audio fill-in-the-blanks item and grades it. onViewCreated splits the answer into one
 * line per blank and builds an AnswerMatcher holder for each blank that exerType9.buildQuestion
 * returns. It restores earlier input and selects the first blank. It also builds the letter pad
 * and the clear, delete and OK buttons, and prepares a MediaPlayer when the audio file exists.
 * selectOption moves the typing target among holders through currentIndex. checkAnswer reads every
 * holder's text, scores it and submits it. onDestroyView stops and releases the player and cancels
 * the timer.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

import adapter.MediaCompletionHandler;
import app.ads.TaggedPreparedListener;

/**
 * 提示填空题 with audio (types 11 and 13): a sentence with "___" blanks filled from a letter pad
 * (AnswerPadTouchListener). The answer has one line per blank, alternatives separated by "/";
 * once one blank matched an alternative, the other blanks must use the same one
 * (AnswerMatcher). "点击偷看" shows the answer for 3 s.
 */
public class exerType11 extends BaseFragment {
    /** Alternative chosen by the first matching blank; -1 until one matched. */
    public static int lastMatchIndex = -1;

    /**
     * Captured from MainApp.adManager.currentUnit when the fragment is constructed; an _id of -400
     * picks the mistake-book title and return route.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    public ImageView playIcon;
    public MediaPlayer mediaPlayer;
    /**
     * One holder per blank, in the order buildQuestion returned the blank views; the position
     * matches the line of the answer and of userInput.
     */
    public ArrayList<AnswerMatcher> holders = new ArrayList<>();
    /**
     * Index of the blank being typed into; -1 until selectOption runs.
     */
    public int currentIndex = -1;
    public TextView hintText;
    public TaskCountDownTimer timer;
    /**
     * Nonce of the outstanding request, compared in onRequestResult.
     */
    public String requestTag;

    public static void navigateToExercise(exerType11 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /**
     * Grades every blank with AnswerMatcher: green when right, red when wrong, and stars for the
     * share right. showTip sounds the result. Items whose blanks are all empty stay ungraded.
     */
    public static void checkAnswer(exerType11 fragment, boolean showTip) {
        // The shared choice is reset before each grading round, so the first matching blank of
        // this round fixes the alternative again.
        lastMatchIndex = -1;
        int right = 0;
        boolean any = false;
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < fragment.holders.size(); i++) {
            AnswerMatcher holder = fragment.holders.get(i);
            String text = holder.textView.getText().toString().trim();
            if (text.length() > 0) any = true;
            boolean ok = holder.matchesAnswer(text);
            if (ok) right++;
            // Colours are applied before the empty check below, so an all-empty attempt is still
            // coloured but gets no score.
            holder.textView.setTextColor(fragment.getResources().getColor(ok ? R.color.colorRight : R.color.colorWrong));
            // Blanks are joined with "\r\n", the same separator onViewCreated splits on to restore
            // them.
            if (i > 0) input.append("\r\n");
            input.append(text);
        }
        if (!any || fragment.holders.size() == 0) return;
        ExerciseItem item = fragment.currentItem;
        // Stars are the right share of 5, rounded: 2 of 3 blanks gives 3.33, so a score of 3,
        // which plays the correct sound.
        item.score = Math.round(5.0f * right / fragment.holders.size());
        item.userInput = input.toString();
        if (showTip) {
            if (item.score >= 3) fragment.activity.playCorrect();
            else fragment.activity.playWrong();
        }
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Only units with a positive id are marked updated and submitted; the mistake book (-400)
        // is scored locally only.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        item.answered = true;
    }

    /** Makes blank n the one the pad types into. */
    public final void selectOption(int n) {
        currentIndex = n;
        for (int i = 0; i < holders.size(); i++) {
            // The selected blank gets the light-blue background and all others the edit
            // background, so only one is highlighted.
            holders.get(i).textView.setBackgroundResource(i == n ? R.drawable.gradual_lblue : R.drawable.layer_edit);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType11";
        return inflater.inflate(R.layout.fragment_exertype11, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            // The player is stopped if it is playing and then released. It is nulled so that a
            // second call skips it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "提示填空题");
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（提示填空） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerNavButtonClickListener navListener = new ExerNavButtonClickListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new ExerFinishTapListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType11NavListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseMenuClickListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    点击空格后用下面的字母填空。完成后点击确定按钮。");

        String[] lines = currentItem.answer == null ? new String[0] : currentItem.answer.split("\r\n");
        StringBuilder peek = new StringBuilder();
        for (String line : lines) {
            if (peek.length() > 0) peek.append("  ");
            // The peek text is the first alternative of each line joined by two spaces:
            // "cat/dog\r\nrun" gives "cat  run".
            peek.append(line.split("/")[0].trim());
        }
        hintText = rootView.findViewById(R.id.tvTips);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("点击偷看");
        hintText.setTag(peek.toString());
        hintText.setOnClickListener(new PeekTagClickListener(this));
        timer = new TaskCountDownTimer(2, this);

        String question = currentItem.question == null ? "" : currentItem.question;
        // Everything from the first "##" on is dropped from the displayed question.
        if (question.indexOf("##") >= 0) question = question.substring(0, question.indexOf("##"));
        // The -1 limit keeps trailing empty entries, so blank i still lines up with entry i when
        // later blanks were left empty.
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split("\r\n", -1) : new String[0];
        ArrayList<TextView> blanks = exerType9.buildQuestion(activity, (LinearLayout) rootView.findViewById(R.id.llQuestions), question);
        holders.clear();
        for (int i = 0; i < blanks.size(); i++) {
            AnswerMatcher holder = new AnswerMatcher();
            holder.choiceIndex = i;
            holder.textView = blanks.get(i);
            // Blanks beyond the answer's lines get a single empty alternative.
            holder.options = i < lines.length ? lines[i].trim().split("\\s*/\\s*") : new String[]{""};
            holder.answerText = holder.options[0];
            for (String option : holder.options) {
                // count ends as the longest alternative: "is / are" gives 3.
                holder.count = Math.max(holder.count, option.length());
            }
            holder.textView.setText(i < previous.length ? previous[i] : "");
            holder.textView.setOnClickListener(new ExerType11ItemListener(this, holder));
            holders.add(holder);
        }
        // The first blank is selected up front so the pad has a target without a tap.
        if (holders.size() > 0) selectOption(0);

        // The letter keys come from the answer with the slashes and line breaks removed; letter
        // keys use kind 1 and the command buttons kind 0.
        exerType9.buildKeys(activity, (LinearLayout) rootView.findViewById(R.id.llLetters), currentItem.answer == null ? "" : currentItem.answer.replace("/", "").replace("\r\n", ""), new AnswerPadTouchListener(this, 1));
        AnswerPadTouchListener commandTouch = new AnswerPadTouchListener(this, 0);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        deleteButton.setText("删除");
        okButton.setText("确定");
        clearButton.setOnTouchListener(commandTouch);
        deleteButton.setOnTouchListener(commandTouch);
        okButton.setOnTouchListener(commandTouch);

        playIcon = rootView.findViewById(R.id.ivAudio);
        String audioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentItem.fileName;
        File audioFile = new File(audioPath);
        // Audio is offered only for an existing, non-empty file under book<bookId>/audio.
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && audioFile.isFile() && audioFile.length() > 0) {
            AudioPlayClickListener2 audioListener = new AudioPlayClickListener2(this);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setTag(audioPath);
            playIcon.setImageResource(R.drawable.ic_playdd);
            playIcon.setOnClickListener(audioListener);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(4, this));
            mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(4, this));
            // An ungraded item (score < 0) plays at once by calling the click listener directly.
            // The player has to exist before this call.
            if (currentItem.score < 0) {
                audioListener.onClick(playIcon);
            }
        } else {
            playIcon.setVisibility(View.GONE);
        }

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new SubmitResultClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Replies other than code 132 with this fragment's nonce are ignored.
        if (requestCode != 132 || !nonce.equals(requestTag)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
