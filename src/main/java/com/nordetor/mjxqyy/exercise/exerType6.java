/*
 * Shows one picture-matching item of the current unit: each picture from the book's img folder
 * gets a blank, and the item's answer lines become shuffled word tiles, each paired with a hidden
 * shadow view on the board. Blank i is graded against answer line i, so the names lines and the
 * answer lines must be in the same order. Saved input refills the blanks when the item is
 * reopened, and the refilled blanks are marked at once. The static helpers take the fragment as an
 * argument and read the slots and answers lists that onViewCreated fills. submitAnswer writes
 * score and userInput back into the shared ExerciseItem and posts them for units with a positive
 * id.
 */
package com.nordetor.mjxqyy.exercise;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 图片匹配题: every picture of the item has a blank beside it; the words (the answer's lines,
 * shuffled) are dragged into the blanks (ExerciseDragTouchListener). The check button marks the
 * blanks, and "next" scores the share of right blanks in stars and submits it.
 */
public class exerType6 extends BaseFragment {
    /**
     * Read once, when the fragment object is created, so the fragment keeps working on that unit
     * even if currentUnit changes later; its StudyingIndex picks the item that is shown.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public ExerciseItem currentItem;
    public Button prevButton;
    public Button nextButton;
    public ImageView resultIcon;
    /** The drag board: the picture table, the word area and the words' drag shadows. */
    public FrameLayout contentView;
    public LinearLayout container;
    /**
     * Blanks in picture order; index i is compared with answers[i] in countRight and is written as
     * line i of userInput.
     */
    public ArrayList<TextView> slots = new ArrayList<>();
    /**
     * Holds the blanks first, then the word tiles in shuffled order; both lists are cleared and
     * rebuilt on each onViewCreated.
     */
    public ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Answer lines split on CRLF; this is empty until onViewCreated runs, so countRight finds
     * nothing right before then.
     */
    public String[] answers = new String[0];
    public TextView selected;
    public float lastRawX;
    public float lastRawY;
    public int viewHeight;
    public int viewWidth;
    /**
     * submitAnswer does nothing while this is 0, so the item keeps its old score.
     */
    public int dropCount;
    /**
     * Starting size in pixels for fitText; fitText leaves the text alone while this is 0 or less.
     */
    public float textSize;
    public Handler handler = new Handler(Looper.getMainLooper());
    public String addTask;

    public static void showItem(exerType6 fragment, int index) {
        exerStart.openItem(fragment.activity, fragment.unitInfo, index);
    }

    /** Counts the right blanks; with mark the blanks turn green or red. */
    public static int countRight(exerType6 fragment, boolean mark) {
        int right = 0;
        for (int i = 0; i < fragment.slots.size(); i++) {
            TextView slot = fragment.slots.get(i);
            // Both texts are trimmed before the comparison, and a blank past the end of answers
            // always counts as wrong: with 4 pictures and 3 answer lines, at most 3 blanks can be
            // right.
            boolean ok = i < fragment.answers.length && slot.getText().toString().trim().equals(fragment.answers[i].trim());
            if (ok) right++;
            if (mark) {
                // Marking overwrites the colour that markFilled set, so the marked blanks keep it
                // until something restyles them.
                slot.setTextColor(fragment.getResources().getColor(ok ? R.color.colorRight : R.color.colorWrong));
            }
        }
        return right;
    }

    /** The check button: marks the blanks and sounds right or wrong. */
    public static void checkComplete(exerType6 fragment) {
        int right = countRight(fragment, true);
        // The right sound needs every blank right and at least one blank, so an item with no
        // pictures always plays the wrong sound.
        if (right == fragment.slots.size() && right > 0) {
            fragment.activity.playCorrect();
        } else {
            fragment.activity.playWrong();
        }
    }

    /** "Next": scores the filled blanks (stars for the share right) and submits them. */
    public static void submitAnswer(exerType6 fragment) {
        // Returns before any drop has been counted, so an untouched item keeps its old score,
        // userInput and answered flag.
        if (fragment.dropCount == 0 || fragment.slots.size() == 0) return;
        ExerciseItem item = fragment.currentItem;
        int right = countRight(fragment, true);
        // Stars scale with the share of right blanks and round to the nearest whole star: 3 of 4
        // right gives 5*3/4 = 3.75, stored as 4; 1 of 4 gives 1.25, stored as 1.
        item.score = Math.round(5.0f * right / fragment.slots.size());
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < fragment.slots.size(); i++) {
            // Every blank is written, and an empty one is written as the placeholder; the lines
            // are joined with CRLF so onViewCreated can split them back into the same positions.
            if (i > 0) input.append("\r\n");
            input.append(fragment.slots.get(i).getText().toString());
        }
        item.userInput = input.toString();
        fragment.resultIcon.setImageLevel(exerStart.resultLevel(item));
        // Only units with a positive id are marked as updated and posted; for the others the score
        // stays on the device.
        if (fragment.unitInfo._id > 0) {
            fragment.unitInfo.dataupdated = true;
            new HttpPostTask(fragment.activity).submitExercise(String.valueOf(130), String.valueOf(item.index), String.valueOf(item.id), String.valueOf(item.score), "0", item.userInput);
        }
        // Set even when nothing was posted.
        item.answered = true;
    }

    /** Styles a blank as empty ("_____") or filled. */
    public final void markFilled(TextView slot) {
        // Only the exact placeholder counts as empty; any other text, spaces included, gets the
        // filled style.
        if ("_____".equals(slot.getText().toString())) {
            slot.setBackgroundResource(R.drawable.layer_edit);
            slot.setTextColor(getResources().getColor(R.color.colorLightBlack));
        } else {
            slot.setBackgroundResource(R.drawable.gradual_lblue);
            slot.setTextColor(getResources().getColor(R.color.colorAndroidText));
        }
    }

    /** Shrinks a text, from the shared textSize, until it fits its view. */
    public final void fitText(TextView textView) {
        float size = textSize;
        // Room is the view's width minus its horizontal padding. The width is 0 before layout, so
        // a call made too early leaves the text unchanged.
        int room = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (room <= 0 || size <= 0) return;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        // Steps down 2 px at a time while the text is wider than the room. For example, textSize
        // 40 and a word that first fits at 30 px ends at 30. The loop also stops once size reaches
        // 8 or less, even if the text still overflows.
        while (size > 8 && textView.getPaint().measureText(textView.getText().toString()) > room) {
            size -= 2;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "ExerType6";
        return inflater.inflate(R.layout.fragment_exertype6, container, false);
    }

    /**
     * Builds one single-line, centred word view with 4dp padding and 16sp text; the caller passes
     * layout params that suit the parent it will join (LinearLayout for blanks and tiles,
     * FrameLayout for shadows).
     */
    public final TextView makeWord(String text, int background, ViewGroup.LayoutParams lp) {
        TextView tv = new TextView(activity);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        tv.setLayoutParams(lp);
        tv.setPadding(margin, margin, margin, margin);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
        tv.setBackgroundResource(background);
        tv.setText(text);
        return tv;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(unitInfo._id == -400 ? "错题本" : "同步练习", "图片匹配题");
        // Leaves the page when StudyingIndex is past the end of the list or points at a null
        // entry. The assignment inside the condition also sets currentItem for the rest of the
        // method. Unit id -400 goes to the exerbook destination, and any other id goes to
        // exerstart.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (currentItem = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            activity.navController.navigate(unitInfo._id == -400 ? R.id.id_exerbook : R.id.id_exerstart);
            return;
        }
        int count = unitInfo.m_exerlist.size();
        ((TextView) rootView.findViewById(R.id.tvTitle)).setText(String.format(Locale.CHINESE, "同步测验（图片匹配题） %d/%d", unitInfo.StudyingIndex + 1, count));
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        prevButton.setText("上一题");
        // The previous button is hidden on the first item, and the next button's label changes on
        // the last item.
        prevButton.setVisibility(unitInfo.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setText(unitInfo.StudyingIndex == count - 1 ? "结束" : "继续");
        Type6PagerClickListener navListener = new Type6PagerClickListener(this);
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
            gobackButton.setOnClickListener(new ExerciseFinishClickListener(this));
        }
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType6NavListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType6MenuListener(this));
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        resultIcon.setImageLevel(exerStart.resultLevel(currentItem));
        ((TextView) rootView.findViewById(R.id.tvExerciseInfo)).setText("    请把单词拖到对应图片旁的空格里，完成后点击检查。");

        contentView = rootView.findViewById(R.id.flBoard);
        LinearLayout table = rootView.findViewById(R.id.llTable);
        container = rootView.findViewById(R.id.llWords);
        String imageDir = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/";
        // Blank or missing names give no pictures and therefore no blanks; each CRLF-separated
        // name is a file name under the book's img directory.
        String[] pictures = currentItem.names == null || currentItem.names.trim().length() == 0 ? new String[0] : currentItem.names.split("\r\n");
        answers = currentItem.answer == null ? new String[0] : currentItem.answer.split("\r\n");
        // Saved input is used only when the item has a score of 0 or more. The -1 limit keeps
        // trailing empty entries, so the positions still line up with the blanks.
        String[] previous = currentItem.score >= 0 && currentItem.userInput != null ? currentItem.userInput.split("\r\n", -1) : new String[0];
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
        LinearLayout row = null;
        // Clearing first stops the lists from keeping views from an earlier view hierarchy when
        // the view is created again.
        slots.clear();
        textViews.clear();
        // Two pictures per row, each followed by its blank.
        for (int i = 0; i < pictures.length; i++) {
            // Even indexes open a new row, so 5 pictures give rows of 2, 2 and 1.
            if (i % 2 == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                table.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageView picture = new ImageView(activity);
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            plp.setMargins(margin, margin, margin, margin);
            picture.setLayoutParams(plp);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            File file = new File(imageDir + pictures[i]);
            // A missing file shows a load-failure bitmap of the same size instead.
            if (file.exists()) {
                picture.setImageURI(Uri.fromFile(file));
            } else {
                picture.setImageBitmap(CommonUtils.createDrawableBitmap(activity, R.drawable.img_load_failure, imageWidth, imageWidth, false));
            }
            row.addView(picture);
            // Width 0 with weight 1 makes the blanks share, equally, the row width that is left
            // after the fixed-size pictures.
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            slp.setMargins(margin, margin, margin, margin);
            // An empty or missing saved entry falls back to the placeholder.
            TextView slot = makeWord(i < previous.length && previous[i].length() > 0 ? previous[i] : "_____", R.drawable.layer_edit, slp);
            markFilled(slot);
            row.addView(slot);
            slots.add(slot);
            textViews.add(slot);
        }
        // Restored input is coloured right or wrong at once, with no sound.
        if (previous.length > 0) countRight(this, true);
        // The tiles come from the answer lines, not from the pictures, so the number of tiles
        // follows answers even when it differs from the number of blanks.
        ArrayList<String> words = new ArrayList<>();
        Collections.addAll(words, answers);
        Collections.shuffle(words);
        for (String text : words) {
            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            wlp.setMargins(margin, margin, margin, margin);
            TextView word = makeWord(text, R.drawable.gradual_blue, wlp);
            container.addView(word);
            textViews.add(word);
            // The shadow lives on the board; word and shadow point at each other.
            TextView shadow = makeWord(text, R.drawable.gradual_lblue, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            shadow.setVisibility(View.INVISIBLE);
            contentView.addView(shadow);
            word.setTag(shadow);
            shadow.setTag(word);
        }
        // The board's listener gets mode 1 and the check button's listener gets mode 0; both are
        // the same listener class.
        ExerciseDragTouchListener dragListener = new ExerciseDragTouchListener(this, 1);
        contentView.setOnTouchListener(dragListener);
        Button checkButton = rootView.findViewById(R.id.btCheck);
        checkButton.setText("检查");
        checkButton.setOnTouchListener(new ExerciseDragTouchListener(this, 0));
        // Both tasks go onto the board's message queue, so they run after this method returns,
        // task 0 before task 1.
        contentView.post(new ExerType6LayoutTask(this, 0));
        contentView.post(new ExerType6LayoutTask(this, 1));

        Button addButton = rootView.findViewById(R.id.btAddexercise);
        exerStart.styleAddButton(addButton, unitInfo._id);
        // The report listener is given this item's id.
        addButton.setOnClickListener(new ExerciseReportClickListener(this, currentItem.id));
    }

    @Override
    public void onRequestResult(int requestCode, String nonce, JSONArray arrays, String message) {
        // Only result code 132 is handled, and only for the request whose nonce matches addTask;
        // every other result is ignored.
        if (requestCode != 132 || !nonce.equals(addTask)) return;
        exerStart.showBookResult(activity, unitInfo._id, message);
    }
}
