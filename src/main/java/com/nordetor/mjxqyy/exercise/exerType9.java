/*
 * Shows one hint fill-in item. The question text before "##" is laid out word by word, with an
 * empty box for each word that holds "___", and any text after "##" becomes a tip shown on tap.
 * Each box gets a BlankSlot whose options come from the matching answer line, so the order of the
 * boxes must match the order of the answer lines. A shuffled key panel is built from the answer's
 * characters plus some random letters, and selectOption records the active box in currentIndex and
 * highlights it. checkAnswer grades all the boxes, writes score and userInput into the shared
 * ExerciseItem, shows the correct answers in the tip line and posts the result for units with a
 * positive id.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 提示填空题: a sentence with several "___" blanks (the question, "##" before the tip). The
 * answer has one line per blank, alternatives separated by "/". A tap picks the blank that the
 * letter keys (AnswerKeyTouchListener) fill; 确定 and "next" grade the blanks.
 */
public class exerType9 extends BaseFragment {
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /**
     * One entry per box, in question order; index i pairs with answer line i and with line i of
     * userInput.
     */
    public ArrayList<BlankSlot> holders = new ArrayList<>();
    /**
     * Stays -1 until onViewCreated selects box 0, and stays -1 when the question has no boxes.
     */
    public int currentIndex = -1;
    /**
     * Serves first as the tip prompt and, after checkAnswer, as the line of correct answers; the
     * tip text is kept in its tag.
     */
    public TextView hintText;
    /**
     * Created in onViewCreated and cancelled in onDestroyView.
     */
    public TaskCountDownTimer timer;
    public String pendingTask;

    public static void navigateToExercise(exerType9 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /**
     * Fills panel with the words of text in rows that fit the screen. Each word holding "___"
     * becomes an empty answer box (trailing punctuation stays as text); the boxes are returned in
     * order.
     */
    public static ArrayList<TextView> buildQuestion(MainActivity activity, LinearLayout panel, String text) {
        ArrayList<TextView> blanks = new ArrayList<>();
        // The usable width is the screen width less 64 times screenScale, rounded: 1080 px at
        // scale 3 gives 1080 - 192 = 888.
        int maxLineWidth = MainApp.screenWidth - (int) (64 * MainApp.screenScale + 0.5f);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        LinearLayout row = null;
        int line = 0;
        // Splitting on single spaces gives empty strings where spaces repeat; those are skipped.
        for (String word : text.trim().split(" ")) {
            if (word.length() == 0) continue;
            ArrayList<TextView> parts = new ArrayList<>();
            if (word.contains("___")) {
                TextView blank = new TextView(activity);
                blank.setTypeface(Typeface.MONOSPACE);
                blank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                blank.setGravity(Gravity.CENTER);
                // The minimum width is the width of six monospace characters at 20sp, so an empty
                // box does not shrink to nothing.
                blank.setMinWidth((int) (blank.getPaint().measureText("XXXXXX")));
                blank.setTextColor(activity.getResources().getColor(R.color.colorLightBlack));
                blank.setBackgroundResource(R.drawable.layer_edit);
                parts.add(blank);
                blanks.add(blank);
                // Only the last character is checked. When it is one of the listed ASCII or
                // full-width marks, it follows the box as plain text; the rest of the word is not
                // shown.
                String last = word.substring(word.length() - 1);
                if (".?!,。？！，".contains(last)) {
                    parts.add(plainText(activity, last));
                }
            } else {
                parts.add(plainText(activity, word));
            }
            for (TextView part : parts) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, margin, margin, margin);
                part.setLayoutParams(lp);
                // The width estimate is the wider of the measured text and the minimum width, plus
                // both side margins; a box has no text, so it counts as its minimum width.
                int width = (int) Math.max(part.getPaint().measureText(part.getText().toString()), part.getMinWidth()) + margin * 2;
                // A part that would pass maxLineWidth starts a new row: with 888 px usable and 850
                // px already used, a 60 px part goes to the next row. A part wider than a whole
                // row still gets a row to itself.
                if (row == null || line + width > maxLineWidth) {
                    row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    line = 0;
                }
                line += width;
                row.addView(part);
            }
        }
        return blanks;
    }

    public static TextView plainText(MainActivity activity, String text) {
        TextView view = new TextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(activity.getResources().getColor(R.color.colorAndroidText));
        view.setText(text);
        return view;
    }

    /**
     * Letter keys: every distinct character of the answers plus extraLetters random lowercase
     * letters, shuffled into balanced rows, each key with listener.
     */
    public static void buildKeys(MainActivity activity, LinearLayout letters, String answerLetters, View.OnTouchListener listener) {
        ArrayList<String> keys = new ArrayList<>();
        for (int i = 0; i < answerLetters.length(); i++) {
            // Each character counts once, in the order it first appears. Whitespace is skipped,
            // and case matters, so "A" and "a" become two keys.
            String key = answerLetters.substring(i, i + 1);
            if (key.trim().length() > 0 && !keys.contains(key)) keys.add(key);
        }
        // With no usable characters, no keys are built at all, not even random ones.
        if (keys.isEmpty()) return;
        // chapterIndex sets how many random extra letters are added, but only while the total
        // stays below 26 - chapterIndex. For example, 8 characters with chapterIndex 3 give 11 <
        // 23, so 3 extra letters are added. 8 characters with chapterIndex 10 give 18, which is
        // not below 16, so none are added.
        int expect = keys.size() + MainApp.adManager.chapterIndex;
        if (expect < 26 - MainApp.adManager.chapterIndex) {
            while (keys.size() < expect) {
                // Draws from 'a' to 'z'. A letter that is already a key is drawn again, and the
                // limit above always leaves enough unused letters for the loop to finish.
                String extra = String.valueOf((char) (int) (Math.random() * 26 + 97));
                if (!keys.contains(extra)) keys.add(extra);
            }
        }
        Collections.shuffle(keys);
        int keySize = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
        int keyMargin = activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
        int room = MainApp.screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2;
        // perRow is how many keys fit across the screen less 12dp on each side. rows is how many
        // rows that needs, and inRow spreads the keys evenly over those rows: 10 keys with perRow
        // 7 give 2 rows of 5 instead of 7 and 3.
        int perRow = Math.max(1, room / (keySize + keyMargin * 2));
        int rows = (int) Math.ceil((double) keys.size() / perRow);
        int inRow = (int) Math.ceil((double) keys.size() / rows);
        LinearLayout panel = null;
        for (int i = 0; i < keys.size(); i++) {
            // A new row starts every inRow keys, so the last row can be shorter: 11 keys with
            // perRow 7 give rows of 6 and 5.
            if (i % inRow == 0) {
                panel = new LinearLayout(activity);
                panel.setOrientation(LinearLayout.HORIZONTAL);
                panel.setGravity(Gravity.CENTER);
                letters.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView keyView = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(keySize, keySize);
            lp.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
            keyView.setLayoutParams(lp);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            keyView.setTypeface(Typeface.MONOSPACE);
            keyView.setTextColor(activity.getResources().getColor(R.color.colorAndroidText));
            keyView.setBackgroundResource(R.drawable.gradual_blue);
            keyView.setText(keys.get(i));
            keyView.setOnTouchListener(listener);
            panel.addView(keyView);
        }
    }

    /**
     * Grades every blank against its alternatives: green when right, red when wrong, and stars
     * for the share right. showTip sounds the result. Items whose blanks are all empty stay
     * ungraded. Results of units with a positive id are submitted.
     */
    public static void checkAnswer(exerType9 fragment, boolean showTip) {
        int right = 0;
        boolean any = false;
        StringBuilder input = new StringBuilder();
        StringBuilder correct = new StringBuilder();
        for (int i = 0; i < fragment.holders.size(); i++) {
            BlankSlot slot = fragment.holders.get(i);
            // The typed text and each option are trimmed, then compared exactly and
            // case-sensitively; one matching option is enough to make the box right.
            String text = slot.textView.getText().toString().trim();
            if (text.length() > 0) any = true;
            boolean ok = false;
            for (String option : slot.options) {
                if (text.equals(option.trim())) ok = true;
            }
            if (ok) right++;
            // Every box is coloured before the all-empty check below, so even an item that stays
            // ungraded has its boxes coloured.
            slot.textView.setTextColor(fragment.getResources().getColor(ok ? R.color.colorRight : R.color.colorWrong));
            if (i > 0) {
                input.append("\r\n");
                // userInput keeps one line per box so the boxes can be restored; the shown answer
                // joins the first option of each box with two spaces.
                correct.append("  ");
            }
            input.append(text);
            correct.append(slot.answer);
        }
        // Returning here also leaves the tip line and the result icon as they were.
        if (!any || fragment.holders.size() == 0) return;
        ExerciseItem item = fragment.currentItem;
        // Stars follow the share of right boxes, rounded: 2 of 3 gives 5*2/3 = 3.33, stored as 3,
        // which is also the lowest score that plays the right sound. 1 of 3 gives 1.67, stored as
        // 2.
        item.score = Math.round(5.0f * right / fragment.holders.size());
        item.userInput = input.toString();
        if (showTip) {
            if (item.score >= 3) fragment.activity.playCorrect();
            else fragment.activity.playWrong();
        }
        // The tip line is shown even when the item had no tip, and this text replaces the tip
        // prompt.
        fragment.hintText.setVisibility(View.VISIBLE);
        fragment.hintText.setText(String.format(Locale.CHINESE, "正确答案：%s", correct.toString()));
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        item.answered = true;
    }

    /** Makes blank n the one the keys type into. */
    public final void selectOption(int n) {
        // Highlights box n and gives every other box the empty-box background; an n outside the
        // list clears all highlights, and currentIndex still takes n.
        currentIndex = n;
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).textView.setBackgroundResource(i == n ? R.drawable.gradual_lblue : R.drawable.layer_edit);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType9";
        return inflater.inflate(R.layout.fragment_exertype9, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown made for this view so it does not keep running after the view is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "提示填空题");
        // Leaves the page when StudyingIndex is past the end of the list or the entry is null; the
        // same condition also sets currentItem. Unit id -400 goes to exerbook, and any other id
        // goes to exerstart.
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
        ExerType9NavListener navListener = new ExerType9NavListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // The go-back button and its spacer appear only when m_Exerstate is nonzero.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new ExerciseFinishClickListener2(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateByStateListener1(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseListMenuListener2(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    点击空格后用下面的字母填空。完成后点击确定按钮。");

        // The question is the text before "##"; the tip after it is revealed on tap.
        String question = currentItem.question == null ? "" : currentItem.question;
        String tip = "";
        // Only the first "##" splits the text; any later "##" stays inside the tip.
        int delimiter = question.indexOf("##");
        if (delimiter >= 0) {
            tip = question.substring(delimiter + 2);
            question = question.substring(0, delimiter);
        }
        hintText = rootView.findViewById(R.id.tvTips);
        // A blank or whitespace-only tip hides the tip line; otherwise the line shows a prompt and
        // keeps the tip in its tag for the click listener.
        if (tip.trim().length() > 0) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("点击提示");
            hintText.setTag(tip);
            hintText.setOnClickListener(new HintTagClickListener(this));
        } else {
            hintText.setVisibility(View.GONE);
        }
        timer = new TaskCountDownTimer(8, this);

        String[] lines = currentItem.answer == null ? new String[0] : currentItem.answer.split("\r\n");
        // Saved input is used only when the item has a score of 0 or more and has userInput. The
        // -1 limit keeps trailing empty entries, so the positions match the boxes.
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split("\r\n", -1) : new String[0];
        ArrayList<TextView> blanks = buildQuestion(activity, (LinearLayout) rootView.findViewById(R.id.llQuestions), question);
        holders.clear();
        for (int i = 0; i < blanks.size(); i++) {
            BlankSlot slot = new BlankSlot();
            slot.index = i;
            slot.textView = blanks.get(i);
            // A box with no matching answer line gets a single empty option, so leaving that box
            // empty grades it as right.
            slot.options = i < lines.length ? lines[i].split("/") : new String[]{""};
            // answer is the first trimmed option and is what the correct-answer line shows; state
            // ends up as the length of the longest trimmed option.
            slot.answer = slot.options[0].trim();
            for (String option : slot.options) {
                slot.state = Math.max(slot.state, option.trim().length());
            }
            slot.text = i < previous.length ? previous[i] : "";
            slot.textView.setText(slot.text);
            slot.textView.setOnClickListener(new ExerType9ItemListener(this, slot));
            holders.add(slot);
        }
        // Box 0 starts as the active box whenever there is at least one box.
        if (holders.size() > 0) selectOption(0);

        // The keys come from every option of every line, with "/" and CRLF removed, so each
        // non-space character of any accepted answer gets a key.
        buildKeys(activity, (LinearLayout) rootView.findViewById(R.id.llLetters), currentItem.answer == null ? "" : currentItem.answer.replace("/", "").replace("\r\n", ""), new AnswerKeyTouchListener(this, 1));
        // The letter keys use mode 1; the clear, delete and OK buttons share one listener with
        // mode 0.
        AnswerKeyTouchListener commandTouch = new AnswerKeyTouchListener(this, 0);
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
        addButton.setOnClickListener(new ExerciseIndexClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only result code 132 is handled, and only for the request whose nonce matches
        // pendingTask; every other result is ignored.
        if (requestCode != 132 || !nonce.equals(pendingTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
