/*
 * Shows one listening item with up to three text options from the current unit. onViewCreated
 * keeps only the non-blank options, labels them A., B., C. in that order and gives them one shared
 * GameTouchListener, which tells them apart by their index tags. It highlights a choice already
 * saved as a digit string in userInput. If a non-empty audio file exists, it sets up a MediaPlayer
 * with completion and error listeners and plays it at once for unscored items. The counters and
 * selectedIndex are kept as fields; only totalCount is given a value here.
 */
package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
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

import adapter.MediaCompletionListener;

/**
 * 听力选择题: listen to the audio and pick one of up to three text options. A tap grades at once
 * (GameTouchListener kind 3) and shows the explanation; "next" scores and submits.
 */
public class exerType4 extends BaseFragment {
    /**
     * Read once when the fragment object is built, so this page stays on the unit that was current
     * then.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public LinearLayout optionsLayout;
    public ImageView resultIcon;
    public TextView hintText;
    public TaskCountDownTimer timer;
    public MediaPlayer mediaPlayer;
    /**
     * Starts at −1; the counters below start at zero, and totalCount is set to the number of kept
     * options in onViewCreated.
     */
    public int selectedIndex = -1;
    public int totalCount;
    public int wrongCount;
    public int clickCount;
    public int hintCount;
    public int attempts;
    /**
     * Compared with the nonce of each result in onRequestResult.
     */
    public String pendingRequest;

    /**
     * Delegates to exerStart.openItem with this fragment's activity and unit.
     */
    public static void loadExercise(exerType4 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType4";
        return inflater.inflate(R.layout.fragment_exertype4, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Stops the player only when it is playing, then releases it and clears the field; the
        // timer is cancelled but kept.
        super.onDestroyView();
        if (mediaPlayer != null) {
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
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "听力选择题");
        // currentItem is assigned inside the condition; an out-of-range index or a null entry
        // leaves the page at once, for the wrong-answer book or the start page.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（听力选择题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        // The previous button stays hidden but keeps its space on the first item; the next button
        // reads "结束" on the last one.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        NavigationClickListener navListener = new NavigationClickListener(this);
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
            gobackButton.setOnClickListener(new ExerFinishLinkListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerStartClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseListMenuListener3(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        // The icon level comes from exerStart.resultLevel, so it reflects the item's saved result
        // on arrival.
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvQuestion)).setText(currentItem.question);

        hintText = rootView.findViewById(R.id.tvTips);
        // The answer text is the explanation, revealed on tap and after a choice.
        if (currentItem.answer != null && currentItem.answer.trim().length() > 0) {
            hintText.setText("点击提示");
            hintText.setVisibility(View.VISIBLE);
            hintText.setOnClickListener(new ExerciseHintClickListener(this));
        } else {
            hintText.setVisibility(View.GONE);
        }
        // This page's timer is built with 6; the word-order page uses 5.
        timer = new TaskCountDownTimer(6, this);

        ArrayList<String> options = new ArrayList<>();
        // Blank or null options are skipped, so letters follow the kept options. Example: option1
        // blank, option2 "x", option3 "y" shows "A. x" and "B. y".
        for (String option : new String[]{currentItem.option1, currentItem.option2, currentItem.option3}) {
            if (option != null && option.trim().length() > 0) options.add(option);
        }
        totalCount = options.size();
        optionsLayout = rootView.findViewById(R.id.llOptions);
        // One touch listener serves every option; the Integer tag set below identifies the tapped
        // one.
        GameTouchListener optionTouch = new GameTouchListener(3, this);
        int answered = -1;
        // A saved choice is restored only for a scored item whose userInput is made of digits
        // only; otherwise answered stays −1 and no option is highlighted. The number indexes the
        // kept-option list, not the option fields.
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
            // Char arithmetic gives the letter: i = 2 gives 'C'.
            optionView.setText((char) ('A' + i) + ". " + options.get(i));
            // The saved choice gets the light-blue background and the others the normal blue.
            optionView.setBackgroundResource(i == answered ? R.drawable.gradual_lblue : R.drawable.gradual_blue);
            optionView.setTag(i);
            optionView.setOnTouchListener(optionTouch);
            optionsLayout.addView(optionView);
        }

        // The play icon's tag is 0 while idle and 1 while playing.
        ImageView audioIcon = rootView.findViewById(R.id.ivAudio);
        String audioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentItem.fileName;
        File audioFile = new File(audioPath);
        // The audio is used only when fileName is non-empty and the file under the book's audio
        // folder exists with a non-zero length; otherwise the icon is hidden and no player is
        // made.
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && audioFile.isFile() && audioFile.length() > 0) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, audioIcon, 2));
            mediaPlayer.setOnErrorListener(new MediaErrorListener(0, audioIcon));
            audioIcon.setVisibility(View.VISIBLE);
            // The icon starts in the idle state with the play image.
            audioIcon.setTag(0);
            audioIcon.setImageResource(R.drawable.ic_playdd);
            ExerciseAudioPlayClickListener audioListener = new ExerciseAudioPlayClickListener(this, audioPath, audioIcon);
            audioIcon.setOnClickListener(audioListener);
            // Items not yet scored play their audio as soon as the page opens.
            if (currentItem.score < 0) {
                audioListener.onClick(audioIcon);
            }
        } else {
            audioIcon.setVisibility(View.GONE);
        }

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        // Styled by unit id; the report listener receives the item id.
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new ExerType4ReportListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only request code 132 with a nonce equal to pendingRequest reaches showBookResult.
        if (requestCode != 132 || !nonce.equals(pendingRequest)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
