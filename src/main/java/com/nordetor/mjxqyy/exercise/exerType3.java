/*
 * Shows one word-ordering item from the current unit and grades it. onViewCreated picks the item
 * at unitInfo.StudyingIndex, splits its answer into words, puts back any earlier order into
 * answerWords and shuffles the rest into poolWords. layoutChips then draws both lists as wrapped
 * rows of tappable chips. checkAnswer compares the joined answer row with the normalised answer,
 * stores score and userInput, and submits the result for units with a positive id. onDestroyView
 * releases the player and timer made in onViewCreated, and onRequestResult acts only on results
 * whose code is 132 and whose nonce equals apiTask.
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
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

import app.dispatch.TaskRunner;

/**
 * 排序题: the words of the answer sentence are shuffled into a pool; tapping them builds the
 * sentence in order, tapping an answer word puts it back. "Next" grades: 5 when the built
 * sentence equals the answer, otherwise 0.
 */
public class exerType3 extends BaseFragment {
    /**
     * Read once when the fragment object is built, so the fragment keeps using the unit that was
     * current then, even if MainApp.adManager.currentUnit changes later.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public View contentView;
    public int viewHeight;
    public int viewWidth;
    public LinearLayout answerLayout;
    public LinearLayout poolLayout;
    /**
     * answerWords holds the order built so far and poolWords the words not yet placed;
     * onViewCreated replaces both lists for each item shown.
     */
    public ArrayList<String> answerWords = new ArrayList<>();
    public ArrayList<String> poolWords = new ArrayList<>();
    public ImageView resultIcon;
    public TextView hintText;
    public TaskCountDownTimer timer;
    public MediaPlayer mediaPlayer;
    /**
     * Each result's nonce is compared with this value in onRequestResult; results carrying any
     * other nonce are ignored.
     */
    public String apiTask;

    /**
     * Delegates to exerStart.openItem with this fragment's activity and unit, so every exercise
     * type opens items the same way.
     */
    public static void navigateToExercise(exerType3 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /** Words of a sentence, split on runs of blanks. */
    public static ArrayList<String> splitWords(String sentence) {
        ArrayList<String> words = new ArrayList<>();
        if (sentence != null && sentence.trim().length() > 0) {
            words.addAll(Arrays.asList(sentence.trim().split("\\s+")));
        }
        return words;
    }

    /**
     * Grades the built sentence against the answer (5 right, 0 wrong) and submits it for units
     * with a positive id. An empty answer row leaves the item ungraded.
     */
    public static void checkAnswer(exerType3 fragment) {
        // With nothing placed in the answer row, the method returns before score, userInput or
        // answered change, so the item keeps its earlier state.
        if (fragment.answerWords.size() == 0) return;
        ExerciseItem item = fragment.currentItem;
        String input = String.join(" ", fragment.answerWords);
        String correct = String.join(" ", splitWords(item.answer));
        item.score = input.equals(correct) ? 5 : 0;
        item.userInput = input;
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Only units with a positive id mark their data updated and send the score with the built
        // sentence; the -400 unit used for the 错题本 title fails this test.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        // Set after grading whether or not anything was submitted.
        item.answered = true;
    }

    /**
     * Sets pageKey, then inflates without attaching to container (false), because the fragment
     * framework attaches the returned view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType3";
        return inflater.inflate(R.layout.fragment_exertype3, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only when it is playing, then released and set to null; a second
        // call then skips this block.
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

    /** One word chip; tag = its position in its list. */
    public final TextView makeChip(String word, int position, ExerType3ChipListener listener, int background) {
        // Each chip gets a 4dp margin on every side and twice that as left and right padding;
        // fillRows relies on this in its width estimate. The tag is the chip's index in its own
        // list.
        TextView chip = new TextView(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        lp.setMargins(margin, margin, margin, margin);
        chip.setLayoutParams(lp);
        chip.setPadding(margin * 2, margin, margin * 2, margin);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        chip.setTextColor(getResources().getColor(R.color.colorAndroidText));
        chip.setBackgroundResource(background);
        chip.setText(word);
        chip.setTag(position);
        chip.setOnClickListener(listener);
        return chip;
    }

    /** Lays the chips of one list into wrapped rows of panel. */
    public final void fillRows(LinearLayout panel, ArrayList<String> words, int mode, int background) {
        panel.removeAllViews();
        // The usable row width is the screen width minus 64 times MainApp.screenScale, rounded by
        // adding 0.5 before the cast. Example: screenWidth 1080 with scale 3.0 gives 1080 − 192 =
        // 888.
        int maxLineWidth = MainApp.screenWidth - (int) (64 * MainApp.screenScale + 0.5f);
        // One listener serves every chip in this panel; the mode value passed in tells it which
        // panel it belongs to.
        ExerType3ChipListener listener = new ExerType3ChipListener(this, mode);
        LinearLayout row = null;
        int line = 0;
        for (int i = 0; i < words.size(); i++) {
            TextView chip = makeChip(words.get(i), i, listener, background);
            // The width estimate is the text width plus six dp4 units: two units of left and right
            // padding each, plus one margin on each side, as set in makeChip.
            int width = (int) (chip.getPaint().measureText(words.get(i)) + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 6);
            // A new row starts for the first chip or when this chip would pass the limit. Example:
            // with limit 888, running width 800 and chip width 120, the chip opens a new row. A
            // chip wider than the limit still goes alone into its own row.
            if (row == null || line + width > maxLineWidth) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.LEFT);
                panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                line = 0;
            }
            line += width;
            row.addView(chip);
        }
    }

    public final void layoutChips() {
        // fillRows clears each panel first, so both panels can be rebuilt from the two lists after
        // every change.
        fillRows(answerLayout, answerWords, 2, R.drawable.gradual_lblue);
        fillRows(poolLayout, poolWords, 1, R.drawable.gradual_blue);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // unitInfo._id -400 picks the 错题本 title here and the id_exerbook destination below.
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "排序题");
        // currentItem is assigned inside the condition. An index past the list or a null entry
        // navigates away and skips all setup below.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（排序题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        // INVISIBLE rather than GONE keeps the button's space on the first item, so the layout
        // does not shift.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        ExerType3NavListener navListener = new ExerType3NavListener(this);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        Button gobackButton = rootView.findViewById(R.id.btGoback);
        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // The go-back button and its spacer appear only when m_Exerstate is nonzero, and the
        // button then navigates to id_exerfinish.
        if (unitInfo.m_Exerstate == 0) {
            gobackButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            gobackButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            gobackButton.setOnClickListener(v -> activity.navController.navigate(R.id.id_exerfinish));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new Type3NavClickListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerListMenuClickListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvQuestion)).setText(currentItem.question);
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    请按正确的顺序点击单词。点击已选的单词可以退回。");

        hintText = rootView.findViewById(R.id.tvTips);
        // The hint link appears only when names has non-blank text; taps go to the chip listener
        // with mode 0.
        if (currentItem.names != null && currentItem.names.trim().length() > 0) {
            hintText.setText("点击提示");
            hintText.setVisibility(View.VISIBLE);
            hintText.setOnClickListener(new ExerType3ChipListener(this, 0));
        } else {
            hintText.setVisibility(View.GONE);
        }
        timer = new TaskCountDownTimer(5, this);

        contentView = rootView.findViewById(R.id.llContent);
        answerLayout = rootView.findViewById(R.id.llAnswer);
        poolLayout = rootView.findViewById(R.id.llWords);
        // The pool starts with every answer word and the answer row starts empty; the restore step
        // below moves words across.
        poolWords = splitWords(currentItem.answer);
        answerWords = new ArrayList<>();
        // An answered item shows its last order again; the unused words stay in the pool.
        if (currentItem.score >= 0 && currentItem.userInput != null) {
            for (String word : splitWords(currentItem.userInput)) {
                // remove takes the first equal word from the pool, so repeated words are matched
                // one for one, and words that are not in the pool are dropped. Example: answer "a
                // b a" and input "a a" leave pool [b] and answer row [a, a].
                if (poolWords.remove(word)) answerWords.add(word);
            }
        }
        // Only the pool is shuffled; a restored answer row keeps its saved order.
        Collections.shuffle(poolWords);
        layoutChips();
        // Posted, so the TaskRunner runs later on the UI thread instead of during this setup.
        contentView.post(new TaskRunner(9, this));

        ImageView audioIcon = rootView.findViewById(R.id.ivAudio);
        // The path is built before fileName is checked. A null name just turns into the text
        // "null" here and is rejected by the test below, which also requires a non-empty regular
        // file.
        String audioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentItem.fileName;
        File audioFile = new File(audioPath);
        if (currentItem.fileName != null && currentItem.fileName.length() > 0 && audioFile.isFile() && audioFile.length() > 0) {
            // The player is created here without a data source. onDestroyView releases it.
            mediaPlayer = new MediaPlayer();
            audioIcon.setVisibility(View.VISIBLE);
            audioIcon.setTag(audioPath);
            ExerType3ChipListener audioListener = new ExerType3ChipListener(this, 3);
            audioIcon.setOnClickListener(audioListener);
            // An item whose score is still negative plays its audio once when the page opens;
            // items already scored wait for a tap.
            if (currentItem.score < 0) {
                audioListener.onClick(audioIcon);
            }
        } else {
            audioIcon.setVisibility(View.GONE);
        }

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        // The add button is styled by unit id and carries the item id for its click handler.
        exerStart.styleAddButton(addButton, unitInfo._id);
        addButton.setOnClickListener(new ExerSubmitClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Results with any other request code or nonce are ignored; a matching one is shown
        // through exerStart.showBookResult for this unit.
        if (requestCode != 132 || !nonce.equals(apiTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
