/*
 * Shows one matching item from the current unit. onViewCreated splits the question into lines,
 * gives each line a label and a blank, and restores earlier blank texts from userInput. It adds
 * the shuffled answer lines as chips, each linked through its tag to an invisible copy on the
 * FrameLayout board, and both the board and the check button are handled by
 * AnswerDragTouchListener. countRight compares each blank with the answer line at the same index.
 * checkAnswer only marks the blanks and plays a sound, while submitAnswer also stores a 0–5 score
 * and the CRLF-joined blank texts and submits them. adjustRow shrinks a row's text once the row
 * has a width.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 匹配题: each line of the question gets a blank; the answer chips (the answer's lines, shuffled)
 * are dragged into the blanks (AnswerDragTouchListener). The check button marks the blanks, and
 * "next" scores the share of right blanks in stars and submits it.
 */
public class exerType5 extends BaseFragment {
    /**
     * Read once when the fragment is built, so the page stays on the unit that was current then.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /** The drag board: the content at (0,0) and the floating copies of the chips. */
    public FrameLayout container;
    public LinearLayout answerContainer;
    /**
     * blankViews follows question order, so blank i is checked against answers[i]; labels holds
     * the matching question texts.
     */
    public ArrayList<TextView> blankViews = new ArrayList<>();
    public ArrayList<TextView> labels = new ArrayList<>();
    /**
     * Starts empty and is replaced by the answer's CRLF-separated lines in onViewCreated.
     */
    public String[] answers = new String[0];
    public TextView dragView;
    public float lastX;
    public float lastY;
    public int containerHeight;
    public int containerWidth;
    /**
     * submitAnswer does nothing while this is 0.
     */
    public int filledCount;
    /**
     * Compared with each result's nonce in onRequestResult.
     */
    public String apiTask;

    /**
     * Delegates to exerStart.openItem with this fragment's activity and unit.
     */
    public static void showItem(exerType5 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /** Shrinks the texts of a row (and their floating copies) until the row fits its width. */
    public static void adjustRow(LinearLayout row) {
        // The row has no width before layout, so the method returns at once; this is why
        // onViewCreated posts it.
        int available = row.getWidth() - row.getPaddingLeft() - row.getPaddingRight();
        if (available <= 0) return;
        // At most eight rounds, each cutting every text size to 90%, so the text can shrink to
        // about 0.9^8 ≈ 0.43 of its start size. Example: 54px ends near 23px.
        for (int step = 0; step < 8; step++) {
            int used = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                    // Each TextView child counts as its measured text plus horizontal padding and
                    // margins; children of other types add nothing.
                    used += (int) tv.getPaint().measureText(tv.getText().toString()) + tv.getPaddingLeft() + tv.getPaddingRight() + lp.leftMargin + lp.rightMargin;
                }
            }
            if (used <= available) return;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    // The size is set in pixels from the current pixel size, so the cuts compound.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * 0.9f);
                    // A chip's tag is its floating copy, so the copy gets the same new size and
                    // keeps matching the chip while it is dragged.
                    if (tv.getTag() instanceof TextView) {
                        ((TextView) tv.getTag()).setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                    }
                }
            }
        }
    }

    /** Counts the right blanks; with mark the blanks turn green or red. */
    public static int countRight(exerType5 fragment, boolean mark) {
        int right = 0;
        for (int i = 0; i < fragment.blankViews.size(); i++) {
            TextView blank = fragment.blankViews.get(i);
            // A blank counts as right only when an answer exists at its index and the trimmed
            // texts are equal. Example: with 3 question lines and 2 answer lines, the third blank
            // can never be right.
            boolean ok = i < fragment.answers.length && blank.getText().toString().trim().equals(fragment.answers[i].trim());
            if (ok) right++;
            if (mark) {
                blank.setTextColor(fragment.getResources().getColor(ok ? R.color.colorRight : R.color.colorWrong));
            }
        }
        return right;
    }

    /** The check button: marks the blanks and sounds right or wrong. */
    public static void checkAnswer(exerType5 fragment) {
        int right = countRight(fragment, true);
        // The right > 0 test makes an item with no blanks sound wrong instead of passing with 0 of
        // 0.
        if (right == fragment.blankViews.size() && right > 0) {
            fragment.activity.playCorrect();
        } else {
            fragment.activity.playWrong();
        }
    }

    /** "Next": scores the filled blanks (stars for the share right) and submits them. */
    public static void submitAnswer(exerType5 fragment) {
        // Returns before any change when nothing has been filled or there are no blanks; this also
        // keeps the division below from using zero.
        if (fragment.filledCount == 0 || fragment.blankViews.size() == 0) return;
        ExerciseItem item = fragment.currentItem;
        int right = countRight(fragment, true);
        // The score is the share of right blanks in stars, rounded. Example: 3 of 4 gives 3.75 and
        // rounds to 4; 1 of 4 gives 1.25 and rounds to 1.
        item.score = Math.round(5.0f * right / fragment.blankViews.size());
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < fragment.blankViews.size(); i++) {
            // Joined with CRLF so that onViewCreated's split with limit −1 restores each blank at
            // its position, empty texts included. A blank still showing "_____" is saved and
            // restored as that same text.
            if (i > 0) input.append("\r\n");
            input.append(fragment.blankViews.get(i).getText().toString());
        }
        item.userInput = input.toString();
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Only units with a positive id mark their data updated and submit; the item is marked
        // answered either way.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        item.answered = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets pageKey before inflating without attaching, since the fragment framework attaches
        // the returned view.
        pageKey = "ExerType5";
        return inflater.inflate(R.layout.fragment_exertype5, container, false);
    }

    /**
     * A background of 0 sets none; question labels use this, while blanks and chips pass a
     * drawable.
     */
    public final TextView makeText(String text, int background) {
        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        lp.setMargins(margin, margin, margin, margin);
        tv.setLayoutParams(lp);
        tv.setPadding(margin * 2, margin, margin * 2, margin);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
        if (background != 0) tv.setBackgroundResource(background);
        tv.setText(text);
        return tv;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "匹配题");
        // currentItem is assigned inside the condition; a missing item sends the user to the
        // wrong-answer book or the start page and ends setup.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（匹配题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        Type5PagerClickListener navListener = new Type5PagerClickListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // The go-back controls show only when m_Exerstate is nonzero.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new ExerFinishNavClickListener2(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerStartClickListener2(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseListMenuListener1(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    请把下面的答案拖到对应的空格里，完成后点击检查。");

        container = rootView.findViewById(R.id.flBoard);
        LinearLayout content = rootView.findViewById(R.id.llContent);
        answerContainer = rootView.findViewById(R.id.llAnswers);
        // Question and answer lines split without a limit, so trailing empty lines are dropped.
        // The saved input uses −1 to keep them. Example: "a\r\n\r\n" gives [a] here but [a, "",
        // ""] with −1.
        String[] lefts = currentItem.question == null ? new String[0] : currentItem.question.split("\r\n");
        answers = currentItem.answer == null ? new String[0] : currentItem.answer.split("\r\n");
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split("\r\n", -1) : new String[0];
        // Both lists are cleared so their indexes line up with the rows built below.
        labels.clear();
        blankViews.clear();
        // One row per question line: its label and a blank, above the answer chips.
        for (int i = 0; i < lefts.length; i++) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Each row is inserted just before the content's current last child, so that child
            // stays at the bottom and rows keep question order.
            content.addView(row, content.getChildCount() - 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView label = makeText(lefts[i], 0);
            row.addView(label);
            labels.add(label);
            // A saved, non-empty text for this position is shown again; otherwise the blank shows
            // the "_____" placeholder.
            TextView blank = makeText(i < previous.length && previous[i].length() > 0 ? previous[i] : "_____", R.drawable.layer_edit);
            row.addView(blank);
            blankViews.add(blank);
        }
        // Restored answers are coloured right or wrong at once; the score is left unchanged.
        if (previous.length > 0) countRight(this, true);
        ArrayList<String> chips = new ArrayList<>();
        // Chips come from the answer lines, duplicates included, and are shuffled so their order
        // does not give away the matches.
        Collections.addAll(chips, answers);
        Collections.shuffle(chips);
        for (String text : chips) {
            TextView chip = makeText(text, R.drawable.gradual_blue);
            answerContainer.addView(chip);
            // The floating copy lives on the board; chip and copy point at each other.
            TextView copy = makeText(text, R.drawable.gradual_lblue);
            // FrameLayout params let the copy be placed freely on the board; it stays invisible
            // until the drag code shows it.
            copy.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            copy.setVisibility(View.INVISIBLE);
            container.addView(copy);
            chip.setTag(copy);
            copy.setTag(chip);
        }
        // The same listener class handles the board (mode 1) and the check button (mode 0).
        container.setOnTouchListener(new AnswerDragTouchListener(this, 1));
        Button checkButton = rootView.findViewById(R.id.btCheck);
        checkButton.setText("检查");
        checkButton.setOnTouchListener(new AnswerDragTouchListener(this, 0));
        // Layout work is posted so it runs after the views have been measured; adjustRow on the
        // chip row relies on this, since it skips a row with no width.
        container.post(new ExerLayoutRunnable(this, 0));
        container.post(new ExerLayoutRunnable(this, 1));
        answerContainer.post(() -> adjustRow(answerContainer));

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        // Styled by unit id; the save listener receives the item id.
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new ExerSaveClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only request code 132 with a nonce equal to apiTask is passed to showBookResult.
        if (requestCode != 132 || !nonce.equals(apiTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
