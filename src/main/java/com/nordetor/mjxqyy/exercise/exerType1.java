/*
 * Shows one multiple-choice item from the current unit and wires up its controls. onViewCreated
 * reads the item at unitInfo.StudyingIndex and returns to the mistake book or the exercise start
 * page when there is no such item. Otherwise it builds the title, the navigation and goback
 * buttons, an optional picture, an optional hint label and one tappable TextView per non-blank
 * option. Each listener object is handed this fragment, so the public fields set here are the
 * state they work on. A request started from the add button is matched back in onRequestResult by
 * its nonce.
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
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 选择题: a question (with an optional picture) and up to three text options. A tap on an option
 * grades it at once (GameTouchListener kind 1); "next" turns the choice and the wrong taps into
 * stars and submits them. The correct option's index is answerIndex; the answer is "index^hint".
 */
public class exerType1 extends BaseFragment {
    /**
     * Read once, when the fragment is constructed, so the fragment keeps working on the unit that
     * was current at that moment. An _id of -400 picks the 错题本 title and return route.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public LinearLayout optionsLayout;
    public ImageView resultIcon;
    public TextView hintText;
    public TaskCountDownTimer timer;
    /**
     * -1 means no option is chosen yet.
     */
    public int selectedIndex = -1;
    public int total;
    public int wrongCount;
    public int clickCount;
    public int hintCount;
    public int revealCount;
    /**
     * Nonce of the outstanding request; onRequestResult ignores any reply whose nonce differs.
     */
    public String pendingRequest;

    /**
     * Opens the item at index in this fragment's unit through exerStart.openItem.
     */
    public static void navigateToExercise(exerType1 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType1";
        return inflater.inflate(R.layout.fragment_exertype1, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The timer exists only when onViewCreated got past its early return, hence the null
        // check.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "选择题");
        // The item is assigned inside the condition. An index past the end (StudyingIndex 5 of 5
        // items) or a null slot sends the user back instead of building the page.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（选择题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        // INVISIBLE rather than GONE keeps the button's space, so the next button does not shift
        // on the first item.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerciseNavigationClickListener navListener = new ExerciseNavigationClickListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // With m_Exerstate 0 both the goback button and its spacer are removed from the layout.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(new AudioClickListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateByStateListener2(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType1MenuListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));

        ((TextView) rootView.findViewById(R.id.tvQuestion)).setText(currentItem.question);
        ImageView picture = rootView.findViewById(R.id.ivPicture);
        File imageFile = new File(MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/" + currentItem.fileName);
        // The picture is shown only when the name is non-empty and the file under book<bookId>/img
        // exists as a regular file.
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && imageFile.isFile()) {
            picture.setImageURI(Uri.fromFile(imageFile));
            picture.setVisibility(View.VISIBLE);
        } else {
            picture.setVisibility(View.GONE);
        }

        // The hint (the answer after "^") is revealed on tap for 3 s; with none the label is hidden.
        hintText = rootView.findViewById(R.id.tvTips);
        String answer = currentItem.answer;
        // Only text after the first '^' counts: "1^think" shows the label, while "1^ " and "1"
        // hide it.
        if (answer != null && answer.indexOf("^") >= 0 && answer.substring(answer.indexOf("^") + 1).trim().length() > 0) {
            hintText.setText("点击提示");
            hintText.setVisibility(View.VISIBLE);
            hintText.setOnClickListener(new HintRevealClickListener(this));
        } else {
            hintText.setVisibility(View.GONE);
        }
        timer = new TaskCountDownTimer(1, this);

        ArrayList<String> options = new ArrayList<>();
        // Blank options are dropped and later ones move up, so the letters follow the kept
        // options. If option2 is blank, option3 is labelled "B" and total is 2.
        for (String option : new String[]{currentItem.option1, currentItem.option2, currentItem.option3}) {
            if (option != null && option.trim().length() > 0) options.add(option);
        }
        total = options.size();
        optionsLayout = rootView.findViewById(R.id.llOptions);
        GameTouchListener optionTouch = new GameTouchListener(1, this);
        int answered = -1;
        // A previous answer is restored only for a graded item whose userInput is all digits; "2"
        // highlights the third kept option.
        if (currentItem.score >= 0 && currentItem.userInput != null && currentItem.userInput.matches("\\d+")) {
            answered = Integer.parseInt(currentItem.userInput);
        }
        for (int i = 0; i < options.size(); i++) {
            TextView optionView = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
            lp.setMargins(0, margin, 0, margin);
            optionView.setLayoutParams(lp);
            int padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp12);
            optionView.setPadding(padding, padding, padding, padding);
            optionView.setGravity(Gravity.CENTER_VERTICAL);
            optionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            optionView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            // Char arithmetic gives 'A', 'B', 'C' for positions 0 to 2.
            optionView.setText((char) ('A' + i) + ". " + options.get(i));
            optionView.setBackgroundResource(i == answered ? R.drawable.gradual_lblue : R.drawable.gradual_blue);
            // The tag is the option's position among the kept options, the same index compared
            // with answered above.
            optionView.setTag(i);
            optionView.setOnTouchListener(optionTouch);
            optionsLayout.addView(optionView);
        }

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        // The listener receives the item id, not its position in the list.
        addButton.setOnClickListener(new ExerType1ReportListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only request code 132 with this fragment's nonce shows a result.
        if (requestCode != 132 || !nonce.equals(pendingRequest)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
