/*
 * Shows one word-completion item, where part of a word is replaced by '_' and letter keys fill it
 * in. onViewCreated builds an AnswerDiffRenderer holding the template (answer), the full word
 * (reference) and the current input. KeypadTouchListener instances are handed this fragment, and
 * the template's missing letters become the key set. submitAnswer compares the input with the word
 * only at the template's '_' positions. It then scores the item, re-renders the word in graded
 * mode and submits the result. A result request is matched back by its nonce in onRequestResult.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.text.Html;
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

import java.util.Locale;

import org.json.JSONArray;

/**
 * 单词填空题: the word is shown with "_" for its missing letters (the question); the letter keys
 * (KeypadTouchListener) fill the blanks from the left. Grading colours each filled letter against
 * the word (the answer) and gives stars for the share of right letters.
 */
public class exerType14 extends BaseFragment {
    /**
     * Captured from MainApp.adManager.currentUnit when the fragment is constructed.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /**
     * Holds the template, the word and the input; submitAnswer grades against it.
     */
    public AnswerDiffRenderer blankState;
    public TextView sentenceView;
    public TextView hintText;
    public TaskCountDownTimer timer;
    /**
     * Nonce of the outstanding request, compared in onRequestResult.
     */
    public String pendingTask;

    /**
     * Opens the item at index in this fragment's unit through exerStart.openItem.
     */
    public static void showUnit(exerType14 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /**
     * Grades the filled letters (showTip sounds the result); an item with no letter filled stays
     * ungraded. Results of units with a positive id are submitted.
     */
    public static void submitAnswer(exerType14 fragment, boolean showTip) {
        AnswerDiffRenderer state = fragment.blankState;
        // An input still equal to the template means nothing was typed, so the item stays
        // ungraded.
        if (state == null || state.input.equals(state.answer)) return;
        int blanks = 0;
        int right = 0;
        // Only '_' positions of the template count. For "apple" with template "a__le" and input
        // "ape_le"-style partial input "ap_le", blanks is 2 and right is 1. 5 × 1 / 2 = 2.5 rounds
        // to a score of 3.
        for (int i = 0; i < state.answer.length() && i < state.reference.length(); i++) {
            if (state.answer.charAt(i) == '_') {
                blanks++;
                if (state.input.charAt(i) == state.reference.charAt(i)) right++;
            }
        }
        ExerciseItem item = fragment.currentItem;
        // A template with no blanks scores 0 instead of dividing by zero.
        item.score = blanks == 0 ? 0 : Math.round(5.0f * right / blanks);
        item.userInput = state.input;
        // renderDiff(1) draws the graded view, mode 0 the plain one.
        fragment.sentenceView.setText(Html.fromHtml(state.renderDiff(1)));
        if (showTip) {
            if (item.score >= 3) fragment.activity.playCorrect();
            else fragment.activity.playWrong();
        }
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Units with a positive id are marked updated and the score is submitted with request code
        // 130.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        item.answered = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType14";
        return inflater.inflate(R.layout.fragment_exertype14, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "单词填空题");
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（单词填空） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerciseNavClickListener navListener = new ExerciseNavClickListener(this);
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
            gobackButton.setOnClickListener(new NavigateFinishClickListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseStartClickListener2(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerMenuClickListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    请用下面的字母补全单词。完成后点击确定按钮。");
        ((TextView) rootView.findViewById(R.id.tvMeaning)).setText(currentItem.names);

        String word = currentItem.answer == null ? "" : currentItem.answer.trim();
        String template = currentItem.question == null ? "" : currentItem.question.trim();
        // A question whose length differs from the word is replaced: every ASCII letter becomes
        // '_' and other characters stay. "ice-cream" gives "___-_____".
        if (template.length() != word.length()) {
            template = word.replaceAll("[A-Za-z]", "_");
        }
        blankState = new AnswerDiffRenderer();
        blankState.answer = template;
        blankState.reference = word;
        // Input starts as the template, so every blank is open.
        blankState.input = template;
        blankState.blankIndex = -1;
        sentenceView = rootView.findViewById(R.id.tvSentence);
        // Saved input is restored and shown graded only when the item was scored and the saved
        // text has the template's length.
        if (currentItem.score >= 0 && currentItem.userInput != null && currentItem.userInput.length() == template.length()) {
            blankState.input = currentItem.userInput;
            sentenceView.setText(Html.fromHtml(blankState.renderDiff(1)));
        } else {
            sentenceView.setText(Html.fromHtml(blankState.renderDiff(0)));
        }

        hintText = rootView.findViewById(R.id.tvTips);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("点击偷看");
        hintText.setTag(word);
        hintText.setOnClickListener(new PeekHintClickListener(this));
        // The timer is built after the peek listener; kind 3 belongs to this exercise type.
        timer = new TaskCountDownTimer(3, this);

        // The keys are the missing letters plus distractors.
        StringBuilder missing = new StringBuilder();
        // Missing letters are collected in order: template "a__le" over "apple" gives "pp".
        for (int i = 0; i < template.length(); i++) {
            if (template.charAt(i) == '_') missing.append(word.charAt(i));
        }
        exerType9.buildKeys(activity, (LinearLayout) rootView.findViewById(R.id.llLetters), missing.toString(), new KeypadTouchListener(this, 1));
        // Kind 0 handles the clear, delete and OK buttons; kind 1 handles the letter keys.
        KeypadTouchListener commandTouch = new KeypadTouchListener(this, 0);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        deleteButton.setText("删除");
        okButton.setText("确定");
        clearButton.setOnTouchListener(commandTouch);
        deleteButton.setOnTouchListener(commandTouch);
        okButton.setOnTouchListener(commandTouch);

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new SubmitAnswerListener1(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Replies other than code 132 with this fragment's nonce are ignored.
        if (requestCode != 132 || !nonce.equals(pendingTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
