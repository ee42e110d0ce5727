/*
 * Builds the reading-comprehension page for the unit's current item and grades it. onViewCreated
 * splits names into one stem and option list per line and makes one ExerSelection per row, kept in
 * selections in line order. When the item already has a score, it also restores earlier choices
 * from userInput. submitAnswer walks selections in that same order, compares each row's lastIndex
 * with rightOptions of the answer, marks every row through markRow, and stores the score and comma
 * list on the item. rightOptions, markRow and makeOption are static, and exerType16 also uses them
 * for its blanks.
 */
package com.nordetor.mjxqyy.exercise;

import android.net.Uri;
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

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 阅读理解题: a passage (the question, with an optional picture) and several questions. Each line
 * of names is one question, "stem|option|option|...", and the answer lists the right option of
 * each question, "0,2,1". 确认 and "next" mark the choices and give stars for the share right.
 */
public class exerType15 extends BaseFragment {
    /**
     * Read once when the fragment object is built, so the page stays on the unit that was current
     * then, even if currentUnit changes later.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    /**
     * Loaded in onViewCreated from StudyingIndex; it stays null when that index is past the list,
     * and the page navigates away.
     */
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /**
     * Index i here matches line i of names, entry i of rightOptions and entry i of the comma list
     * in userInput, so the order must not change between building and grading.
     */
    public ArrayList<ExerSelection> selections = new ArrayList<>();
    /**
     * onRequestResult accepts a response only when its nonce equals this value; while it is null,
     * every response is ignored.
     */
    public String pendingTask;

    public static void loadExercise(exerType15 fragment, int index) {
        // Uses the unit captured in unitInfo, not whatever unit is current at call time.
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /** The right option of each row, from the answer "0,2,1"; -1 where it is missing. */
    public static int[] rightOptions(String answer, int rows) {
        int[] right = new int[rows];
        // A null answer yields no parts, so every row stays -1 and no choice can ever count as
        // right.
        String[] parts = answer == null ? new String[0] : answer.split(",");
        for (int i = 0; i < rows; i++) {
            right[i] = -1;
            // Only plain digit runs count: for "0, x,2" and 4 rows the result is {0,-1,2,-1},
            // because " x" fails the test and row 3 has no entry; entries beyond rows are dropped.
            if (i < parts.length && parts[i].trim().matches("\\d+")) right[i] = Integer.parseInt(parts[i].trim());
        }
        return right;
    }

    /**
     * Marks every row's choice green or red and the right option with the key icon, and gives
     * stars for the share right (showTip sounds the result). Nothing chosen leaves the item
     * ungraded. Results of units with a positive id are submitted.
     */
    public static void submitAnswer(exerType15 fragment, boolean showTip) {
        // The row count comes from selections, not from the answer, so surplus answer entries
        // never affect the score.
        int rows = fragment.selections.size();
        int[] right = rightOptions(fragment.currentItem.answer, rows);
        int correct = 0;
        boolean any = false;
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            ExerSelection row = fragment.selections.get(i);
            if (row.lastIndex >= 0) any = true;
            // A row with nothing chosen has lastIndex -1 and is never counted right, even when its
            // right entry is also -1.
            if (row.lastIndex >= 0 && row.lastIndex == right[i]) correct++;
            // Rows are marked before it is known whether anything was chosen, so the key icons
            // appear even when the method then returns without grading.
            markRow(fragment, row.items, row.lastIndex, right[i]);
            if (i > 0) input.append(",");
            // Unchosen rows are written as -1, as in "0,-1,2"; onViewCreated later skips such
            // entries because "-1" fails its digit check.
            input.append(row.lastIndex);
        }
        // Returning here leaves the old score, userInput and answered flag untouched when no row
        // has a choice.
        if (!any || rows == 0) return;
        ExerciseItem item = fragment.currentItem;
        // Stars out of five, rounded: 2 right of 3 gives 3.33 and is stored as 3; 1 of 3 gives
        // 1.67 and is stored as 2.
        item.score = Math.round(5.0f * correct / rows);
        item.userInput = input.toString();
        if (showTip) {
            // Three or more stars count as a pass for the sound.
            if (item.score >= 3) fragment.activity.playCorrect();
            else fragment.activity.playWrong();
        }
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Units with an id of 0 or below, such as the -400 book, are graded on the page but not
        // sent.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            // Request code 130 carries the item's index, id, score and the comma list of choices.
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        // Set only after a graded submission, at the very end.
        item.answered = true;
    }

    /** Colours the chosen option of a row and puts the key icon on the right one. */
    public static void markRow(BaseFragment fragment, ArrayList options, int chosen, int right) {
        // The icon size is read once per call and used for the bounds of every option's drawable.
        int size = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp20);
        for (int j = 0; j < options.size(); j++) {
            TextView option = (TextView) options.get(j);
            int color = R.color.colorAndroidText;
            // Only the chosen option gets green or red; every other option is reset to the plain
            // colour, so marking again clears earlier colours.
            if (j == chosen) color = chosen == right ? R.color.colorRight : R.color.colorWrong;
            option.setTextColor(fragment.getResources().getColor(color));
            // Each option gets a left drawable: the key on the right one and an empty shape
            // elsewhere, which removes an earlier key. With right -1 no key is shown; with chosen
            // -1 nothing is coloured.
            android.graphics.drawable.Drawable key = fragment.getResources().getDrawable(j == right ? R.drawable.ic_key_answer : R.drawable.shape_none);
            // setCompoundDrawables draws nothing unless the drawable has bounds.
            key.setBounds(0, 0, size, size);
            option.setCompoundDrawables(key, null, null, null);
        }
    }

    /** One option button of a row; tag = its index. */
    public static TextView makeOption(BaseFragment fragment, String text, int index, View.OnTouchListener listener) {
        TextView option = new TextView(fragment.getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        lp.setMargins(margin, margin, margin, margin);
        option.setLayoutParams(lp);
        option.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        option.setTextColor(fragment.getResources().getColor(R.color.colorAndroidText));
        option.setBackgroundResource(R.drawable.gradual_blue);
        // The letter follows the index: 0 gives "A. " and 2 gives "C. ".
        option.setText((char) ('A' + index) + ". " + text);
        // The zero-based index is stored, the same numbering that rightOptions reads from the
        // answer.
        option.setTag(index);
        option.setOnTouchListener(listener);
        return option;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType15";
        return inflater.inflate(R.layout.fragment_exertype15, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An _id of -400 picks the wrong-answer book title, and the same test picks the fallback
        // destination below.
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "阅读理解题");
        // The assignment inside the condition loads currentItem; an index past the list or a null
        // entry leaves the page before any view is set up.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（阅读理解） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        // INVISIBLE rather than GONE keeps the layout of the button bar the same on the first
        // item.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerciseNavClickListener2 navListener = new ExerciseNavClickListener2(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // An m_Exerstate of 0 hides the go-back button and its spacer together.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new NavigateToFinishListener2(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType15NavListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseListMenuClickListener2(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        // Shows the item's stored result before any new grading.
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));

        TextView passage = rootView.findViewById(R.id.tvPassage);
        passage.setText(currentItem.question);
        passage.getViewTreeObserver().addOnGlobalLayoutListener(new TextHeightLayoutListener(passage, 0));
        ImageView picture = rootView.findViewById(R.id.ivPicture);
        File imageFile = new File(MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/" + currentItem.fileName);
        // The picture shows only when fileName is non-empty and book<bookId>/img/<fileName> is a
        // regular file; otherwise it takes no space.
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && imageFile.isFile()) {
            picture.setImageURI(Uri.fromFile(imageFile));
            picture.setVisibility(View.VISIBLE);
        } else {
            picture.setVisibility(View.GONE);
        }

        LinearLayout questions = rootView.findViewById(R.id.llQuestions);
        // Lines are split on CRLF only, so names with plain LF breaks stay one question; blank
        // names give zero rows, and submitAnswer then never grades.
        String[] lines = currentItem.names == null || currentItem.names.trim().length() == 0 ? new String[0] : currentItem.names.split("\r\n");
        int[] right = rightOptions(currentItem.answer, lines.length);
        // Earlier choices are restored only when the score is 0 or more; a negative score leaves
        // userInput unused.
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split(",") : new String[0];
        ExerciseChoiceTouchListener optionTouch = new ExerciseChoiceTouchListener(this, 1);
        // Fragment fields outlive a destroyed view, so without this a rebuilt view would append
        // rows after stale ones and shift every index.
        selections.clear();
        for (int i = 0; i < lines.length; i++) {
            // parts[0] is the stem and the rest are options, so option j gets index j - 1; a line
            // without "|" makes a question with no options.
            String[] parts = lines[i].split("\\|");
            TextView stem = exerType9.plainText(activity, (i + 1) + ". " + parts[0]);
            stem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            questions.addView(stem);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            ExerSelection selection = new ExerSelection();
            selection.label = stem;
            row.setTag(selection);
            for (int j = 1; j < parts.length; j++) {
                TextView option = makeOption(this, parts[j], j - 1, optionTouch);
                row.addView(option);
                selection.items.add(option);
            }
            questions.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            selections.add(selection);
            if (i < previous.length && previous[i].trim().matches("\\d+")) {
                selection.lastIndex = Integer.parseInt(previous[i].trim());
                // The lighter background is set only for an index inside the row; markRow still
                // runs, so an out-of-range index colours nothing but still shows the key.
                if (selection.lastIndex < selection.items.size()) ((TextView) selection.items.get(selection.lastIndex)).setBackgroundResource(R.drawable.gradual_lblue);
                markRow(this, selection.items, selection.lastIndex, right[i]);
            }
        }
        Button confirmButton = rootView.findViewById(R.id.btConfirm);
        confirmButton.setText("确认");
        confirmButton.setOnTouchListener(new ExerciseChoiceTouchListener(this, 0));

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new SubmitAnswerListener2(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Drops other request codes and any response whose nonce differs from pendingTask.
        if (requestCode != 132 || !nonce.equals(pendingTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
