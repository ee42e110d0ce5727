/*
 * Builds the cloze page for the unit's current item: the passage is shown whole, and each line of
 * names becomes one numbered list of options for a blank. Each blank is an ExerciseSlotInfo in
 * slots, with its option views in blankViews and its choice in pendingIndex. checkAnswer grades
 * the slots in order against exerType15.rightOptions and marks them with exerType15.markRow.
 * Options are made by exerType15.makeOption, so the lettering, tags and marking match the reading
 * page.
 */
package com.nordetor.mjxqyy.exercise;

import android.os.Bundle;
import android.util.TypedValue;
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 完形填空题: a passage with numbered blanks (the question). Each line of names holds the options
 * of one blank, "option|option|...", and the answer lists the right option of each blank,
 * "0,2,1". 确认 and "next" mark the choices and give stars for the share right.
 */
public class exerType16 extends BaseFragment {
    /**
     * Read once at construction, so later changes to currentUnit do not move this page.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /**
     * Slot i matches line i of names and entry i of the answer and of userInput.
     */
    public ArrayList<ExerciseSlotInfo> slots = new ArrayList<>();
    /**
     * Matched against the response nonce in onRequestResult; while it is null, nothing is shown.
     */
    public String request;

    public static void navigateToExercise(exerType16 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /**
     * Marks every blank's choice green or red and the right option with the key icon, and gives
     * stars for the share right (showTip sounds the result). Nothing chosen leaves the item
     * ungraded. Results of units with a positive id are submitted.
     */
    public static void checkAnswer(exerType16 fragment, boolean showTip) {
        int rows = fragment.slots.size();
        // Blank count comes from slots, so surplus answer entries are ignored.
        int[] right = exerType15.rightOptions(fragment.currentItem.answer, rows);
        int correct = 0;
        boolean any = false;
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            ExerciseSlotInfo slot = fragment.slots.get(i);
            if (slot.pendingIndex >= 0) any = true;
            // An unchosen blank (-1) is never counted right, even when its answer entry is
            // missing.
            if (slot.pendingIndex >= 0 && slot.pendingIndex == right[i]) correct++;
            // Marking happens before the no-choice check, so keys appear even when nothing is
            // graded.
            exerType15.markRow(fragment, slot.blankViews, slot.pendingIndex, right[i]);
            if (i > 0) input.append(",");
            input.append(slot.pendingIndex);
        }
        // With no blank chosen, the earlier score, userInput and answered flag stay as they were.
        if (!any || rows == 0) return;
        ExerciseItem item = fragment.currentItem;
        // For 4 of 6 right: 5*4/6 = 3.33, so 3 stars.
        item.score = Math.round(5.0f * correct / rows);
        item.userInput = input.toString();
        if (showTip) {
            if (item.score >= 3) fragment.activity.playCorrect();
            else fragment.activity.playWrong();
        }
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Units with an id of 0 or below are graded on the page only.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            // Sent with the same request code 130 and fields as the reading page, with unchosen
            // blanks written as -1.
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        item.answered = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType16";
        return inflater.inflate(R.layout.fragment_exertype16, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "完形填空题");
        // Loads currentItem inside the condition; an index past the list or a null entry navigates
        // away before setup.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（完形填空） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerType16NavListener navListener = new ExerType16NavListener(this);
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
            gobackButton.setOnClickListener(new ExerFinishButtonListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseStartClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseListMenuListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));

        TextView passage = rootView.findViewById(R.id.tvPassage);
        passage.setText(currentItem.question);
        // Same passage height listener as the reading page, but with kind 1 instead of 0.
        passage.getViewTreeObserver().addOnGlobalLayoutListener(new TextHeightLayoutListener(passage, 1));

        LinearLayout questions = rootView.findViewById(R.id.llQuestions);
        // CRLF-separated lines, one per blank; blank names give no slots.
        String[] lines = currentItem.names == null || currentItem.names.trim().length() == 0 ? new String[0] : currentItem.names.split("\r\n");
        int[] right = exerType15.rightOptions(currentItem.answer, lines.length);
        // Stored choices are restored only for a score of 0 or more.
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split(",") : new String[0];
        OptionTouchListener optionTouch = new OptionTouchListener(this, 1);
        // Cleared because the field outlives the view; stale slots would shift every blank's
        // index.
        slots.clear();
        for (int i = 0; i < lines.length; i++) {
            // Blanks are labelled "(1)", "(2)" and so on, matching the numbering in the passage.
            TextView label = exerType9.plainText(activity, "(" + (i + 1) + ")");
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            questions.addView(label);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            ExerciseSlotInfo slot = new ExerciseSlotInfo();
            slot.view = label;
            row.setTag(slot);
            String[] options = lines[i].split("\\|");
            // Unlike the reading page, there is no stem, so option j keeps index j and "a|b|c"
            // gives A, B and C.
            for (int j = 0; j < options.length; j++) {
                TextView option = exerType15.makeOption(this, options[j], j, optionTouch);
                row.addView(option);
                slot.blankViews.add(option);
            }
            questions.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slots.add(slot);
            // Entries such as -1 fail the digit test and leave the blank unchosen.
            if (i < previous.length && previous[i].trim().matches("\\d+")) {
                slot.pendingIndex = Integer.parseInt(previous[i].trim());
                // Highlighted only when inside the row; markRow then shows colour and key.
                if (slot.pendingIndex < slot.blankViews.size()) ((TextView) slot.blankViews.get(slot.pendingIndex)).setBackgroundResource(R.drawable.gradual_lblue);
                exerType15.markRow(this, slot.blankViews, slot.pendingIndex, right[i]);
            }
        }
        Button confirmButton = rootView.findViewById(R.id.btConfirm);
        confirmButton.setText("确认");
        confirmButton.setOnTouchListener(new OptionTouchListener(this, 0));

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new ExerRequestClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only request code 132 with the nonce held in request is shown.
        if (requestCode != 132 || !nonce.equals(request)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
