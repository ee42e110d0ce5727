/*
 * Builds and runs one fill-in-the-blank exercise screen. onViewCreated takes the current item from
 * the shared unit's exercise list, lays the question out as wrapped rows of word views around an
 * answer box, and builds a shuffled letter keypad from the answer's characters plus extra letters.
 * The static checkAnswer grades the box text against slash-separated alternatives, colours it,
 * stores score and input on the item, and uploads the result for units with a positive _id.
 * navigateToExercise routes to the screen for another item's type. The player and countdown timer
 * created in onViewCreated are released in onDestroyView, and onRequestResult turns the 错题本
 * add/remove reply into a toast.
 */
package com.nordetor.mjxqyy.exercise;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import com.nordetor.mjxqyy.exercise.ExerciseItem;
import adapter.MediaCompletionHandler;
import app.ads.TaggedPreparedListener;

import org.json.JSONArray;

/**
 * Fill-in-the-blank exercise page with a single answer box. The question text comes from
 * exer.question, and the answer is typed on an on-screen letter keypad built from the answer's own
 * characters. A unit _id of -400 switches the title, the fallback destination, the add/remove
 * button and the toast verb to the 错题本 variant.
 */
public class exerType7 extends BaseFragment {
    /**
     * Captured once from the app-wide ad manager's current unit when the fragment is constructed;
     * every method reads the exercise list, StudyingIndex, _id and m_Exerstate through this same
     * reference.
     */
    public final BookInfo.UnitInfo uinfo;
    /**
     * Length in characters of the longest slash-separated alternative of the answer, set in
     * onViewCreated. For "go/went" it is 4.
     */
    public int maxPartLength;

    public Button prevBtn;
    public Button nextBtn;
    public ImageView ifDoneImg;
    public ImageView audioButton;
    public TextView hintText;
    /**
     * Assigned only while a "___" token is being laid out in onViewCreated; checkAnswer reads it,
     * so it must be bound before grading.
     */
    public TextView txtAnswer;

    public ExerciseItem exer;
    public TaskCountDownTimer timer;
    public MediaPlayer mediaPlayer;

    /**
     * Compared with the source string of each server reply in onRequestResult. A reply from any
     * other source, or any reply while this is null, produces no toast.
     */
    public String requestTag;

    public exerType7() { uinfo = MainApp.adManager.currentUnit; }

    /**
     * Reads the type of the item at index and navigates to that type's screen. Types 11 and 13
     * share one destination. A type outside the listed cases, such as 10 or 12, leaves the screen
     * unchanged. The index must lie inside m_exerlist, or get throws.
     */
    public static void navigateToExercise(exerType7 exerfragment, int index) {
        switch (exerfragment.uinfo.m_exerlist.get(index).type) {
            case 1: {
                exerfragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            }
            case 2: {
                exerfragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            }
            case 3: {
                exerfragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            }
            case 4: {
                exerfragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            }
            case 5: {
                exerfragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            }
            case 6: {
                exerfragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            }
            case 7: {
                exerfragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            }
            case 8: {
                exerfragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            }
            case 9: {
                exerfragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            }
            case 11:
            case 13: {
                exerfragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            }
            case 14: {
                exerfragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            }
            case 15: {
                exerfragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            }
            case 16: {
                exerfragment.activity.navController.navigate(R.id.id_exertype16);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Grades the current box text. The stored answer may list alternatives split on "/", and each
     * one is trimmed and compared with the trimmed input, so "color/colour" accepts "colour". The
     * result is 5 on a match and 0 on no match. It stays -1 when the stored answer is null, and
     * then score, input and hint are left as they were. showTip only controls the sound; colour,
     * score and upload happen either way.
     */
    public static void checkAnswer(exerType7 exerfragment, boolean showTip) {
        String userAnswer = exerfragment.txtAnswer.getText().toString().trim();
        String correctAnswer = exerfragment.exer.answer;
        int result = -1;

        if (correctAnswer != null) {
            result = 0;
            String[] answers = correctAnswer.split("/");

            for (String answer: answers) {
                if (userAnswer.equals( answer.trim())) {
                    // A match scores 5, which the image-level mapping below counts as done because
                    // it is 3 or more.
                    result = 5;
                    if (showTip) exerfragment.activity.playCorrect();
                    exerfragment.txtAnswer.setTextColor(exerfragment.getResources().getColor(R.color.colorRight));
                    break;
                }
            }

            if (result == 0) {
                if (showTip)exerfragment.activity.playWrong();
                exerfragment.txtAnswer.setTextColor(exerfragment.getResources().getColor(R.color.colorWrong));
            }

            exerfragment.exer.score = result;
            exerfragment.exer.userInput = userAnswer;
            // The hint shows the whole trimmed answer string with the slashes kept, for example
            // "正确答案：color/colour".
            String tip1 = String.format(Locale.CHINESE,"正确答案：%s", correctAnswer.trim());
            exerfragment.hintText.setText(tip1);
        }

        // Image level 1 means a score of 3 or more, 0 means 0 to 2, and 2 means nothing was
        // graded. onViewCreated applies the same mapping when it restores a saved score.
        if (result >= 0) {
            if (result >= 3) {
                exerfragment.ifDoneImg.setImageLevel(1);
            } else {
                exerfragment.ifDoneImg.setImageLevel(0);
            }
        } else {
            exerfragment.ifDoneImg.setImageLevel(2);
        }
        // Only units with a positive _id are marked dataupdated and uploaded, so unit -400 is
        // graded locally only. The item's index is sent as qid and its id as pos, while 130 and
        // "0" are passed as fixed values.
        if (exerfragment.uinfo._id > 0) {
            exerfragment.uinfo.dataupdated = true;
            String qid = String.valueOf(exerfragment.exer.index);
            String pos = String.valueOf(exerfragment.exer.id);
            String score = String.valueOf(exerfragment.exer.score);
            new HttpPostTask(exerfragment.activity).submitExercise(String.valueOf(130), qid, pos, score, "0", exerfragment.exer.userInput);
        }
        // Set even when no answer was stored, so the item still counts as visited.
        exerfragment.exer.answered = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records this page's key in the inherited pageKey field each time the view is inflated.
        pageKey = "ExerType7";
        return inflater.inflate(R.layout.fragment_exertype7, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Runs after the base teardown. The player is stopped only while it is playing, then
        // released. Nulling the field keeps any later call from touching the released instance.
        super.onDestroyView();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        // The timer is only cancelled here; the next onViewCreated creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (uinfo._id == -400){
            activity.setTitles("错题本", "填空题");
        }else {
            activity.setTitles("同步练习", "填空题");
        }
        // When StudyingIndex is past the end or its slot is null, the page navigates away and
        // returns before any view field is bound. exer is assigned inside this condition only when
        // the index is in range.
        if (uinfo.StudyingIndex >= uinfo.m_exerlist.size() || (exer = uinfo.m_exerlist.get(uinfo.StudyingIndex)) == null) {

            if (uinfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            }else {

                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView mtitle = rootView.findViewById(R.id.tvTitle);
        prevBtn = rootView.findViewById(R.id.btPre);
        nextBtn = rootView.findViewById(R.id.btNxt);
        Button returnBtn = rootView.findViewById(R.id.btGoback);
        ifDoneImg = rootView.findViewById(R.id.ivIfdo);
        LinearLayout questionPanel = rootView.findViewById(R.id.llQuestions);
        audioButton = rootView.findViewById(R.id.ivAudio);
        hintText =  rootView.findViewById(R.id.tvTips);
        LinearLayout letters = rootView.findViewById(R.id.llLetters);
        ImageView backBtn = rootView.findViewById(R.id.ivBack);
        backBtn.setOnClickListener(new Type7NavClickListener(this));
        ImageView menuBtn = rootView.findViewById(R.id.ivMenu);
        menuBtn.setOnClickListener(new ExerciseListMenuClickListener(this));

        // The title counts from one: StudyingIndex 0 of 12 items shows "1/12".
        int layerCount = uinfo.m_exerlist.size();
        int traceStart = 1;
        mtitle.setText(String.format(Locale.CHINESE, "同步测验（单空格填空） %d/%d", traceStart + uinfo.StudyingIndex , layerCount));
        prevBtn.setText("上一题");
        // Previous is hidden on the first item, and next reads "结束" on the last item. Both buttons
        // get the same listener instance.
        if (uinfo.StudyingIndex == 0) {
            prevBtn.setVisibility(View.INVISIBLE);
        } else {
            prevBtn.setVisibility(View.VISIBLE);
        }
        if (uinfo.StudyingIndex == layerCount - 1) {
            nextBtn.setText("结束");
        } else {
            nextBtn.setText("继续");
        }
        Space spaceReturn = rootView.findViewById(R.id.spGoback);
        // The return button and its spacer appear only when m_Exerstate is non-zero, and only then
        // is the button wired.
        if (uinfo.m_Exerstate == 0) {
            returnBtn.setVisibility(View.GONE);
            spaceReturn.setVisibility(View.GONE);
        } else {
            returnBtn.setVisibility(View.VISIBLE);
            spaceReturn.setVisibility(View.VISIBLE);
            returnBtn.setOnClickListener(new NavigateToFinishListener(this));
        }
        TextView tvExerciseInfo = rootView.findViewById(R.id.tvExerciseInfo);
        tvExerciseInfo.setText("    请在空格处填空。完成后点击确认按钮。");

        ExerPrevNextClickListener prevNextListener = new ExerPrevNextClickListener(this);
        prevBtn.setOnClickListener(prevNextListener);
        nextBtn.setOnClickListener(prevNextListener);
        // One touch listener built with mode 0 serves clear, delete and OK. The letter keys below
        // get their own listener built with mode 1.
        KeypadTouchListener2 padTouch = new KeypadTouchListener2(this, 0);
        Button cleanBtn = rootView.findViewById(R.id.btClear);
        Button delBtn = rootView.findViewById(R.id.btDel);
        Button okBtn = rootView.findViewById(R.id.btOK);
        cleanBtn.setText("清空");
        okBtn.setText("确定");
        delBtn.setText("删除");
        cleanBtn.setOnTouchListener(padTouch);
        delBtn.setOnTouchListener(padTouch);
        okBtn.setOnTouchListener(padTouch);

        // A null answer skips the question layout, the keypad and the restore of earlier input, so
        // txtAnswer stays unassigned for this view.
        String questionAnswer = exer.answer;
        if (questionAnswer != null) {
            maxPartLength = 0;
            String[] answers  = questionAnswer.split("/");
            String tempAnswer = "";

            for (String answer: answers) {
                // The strict comparison keeps the first of several equally long alternatives, and
                // tempAnswer keeps that text for sizing the box.
                if (answer.length() > maxPartLength) {
                    maxPartLength = answer.length();
                    tempAnswer = answer;
                }
            }

            String strQestion = exer.question;

            // question holds the question text, then "##", then an optional tip. An empty tip hides
            // tipsView. A non-empty tip is stored in the view's tag and revealed on tap.
            if (strQestion != null && strQestion.trim().length() > 0) {
                // 题目与提示以 "##" 分隔
                int delimiter = strQestion.indexOf("##");
                String strLeft = strQestion.substring(0, delimiter);
                // Adding 2 skips both '#' characters, so "I ___ home.##past" leaves "I ___ home."
                // as the question and "past" as the tip.
                delimiter += 2;
                String strTip = strQestion.substring(delimiter);
                if (strTip.length() > 0) {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText("点击提示");
                    hintText.setTag(strTip);
                    hintText.setOnClickListener(new HintClickListener(this));
                } else {
                    hintText.setVisibility(View.GONE);
                }

                // line holds the width already used in the current row. Each token's unitWidth is
                // compared against it and, when the token fits, becomes the new running total.
                int line = 0;
                // MainApp.screenWidth is used here as a pixel width budget, less 64 dp scaled
                // by screenScale. Each row of the question is kept within it.
                int maxLineWidth = MainApp.screenWidth - (int) (64 * MainApp.screenScale + 0.5f);
                // Splitting on single spaces makes every word its own view, so rows break only
                // between words. Consecutive spaces produce empty tokens that still become views
                // with margins.
                String[] blanks = strLeft.split(" ");
                LinearLayout panel = null;
                String partOfQuestion;
                String punctuation;
                TextView punctionView;

                int unitWidth = 0;
                for (String blank: blanks) {
                    partOfQuestion = blank.trim();
                    // Any token containing three underscores becomes an answer box, and the
                    // underscores are never drawn. If several tokens contain blanks, each one
                    // creates a box and txtAnswer ends on the last.
                    if (partOfQuestion.indexOf("___") >= 0) {
                        txtAnswer = new TextView(activity);
                        txtAnswer.setTypeface(Typeface.MONOSPACE);
                        txtAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        txtAnswer.setTextColor(getResources().getColor(R.color.colorLightBlack));
                        txtAnswer.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        );
                        txtAnswer.setGravity(Gravity.CENTER);
                        txtAnswer.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        // The box is sized to the longest alternative plus four X's in the same
                        // monospace paint, so "went" is measured as "wentXXXX".
                        String wordLong = tempAnswer + "XXXX";
                        float wordWidth = txtAnswer.getPaint().measureText(wordLong);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) wordWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0);
                        lp.gravity = Gravity.CENTER;
                        txtAnswer.setLayoutParams(lp);
                        txtAnswer.setBackgroundResource(R.drawable.layer_edit);
                        // The space the box takes in a row is its width plus its 4 dp margins on
                        // both sides.
                        unitWidth = (int)(wordWidth + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) *2);
                        // A new row starts for the first token, or when the token would pass
                        // maxLineWidth. With a 1000 px budget, 900 px used and a 150 px box, 1050
                        // overflows, so the box opens a row and the running width becomes 150.
                        if (panel == null || unitWidth + line > maxLineWidth) {
                            panel = new LinearLayout(exerType7.this.activity);
                            panel.setOrientation(LinearLayout.HORIZONTAL);
                            panel.setGravity(Gravity.LEFT);
                            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            p.gravity = Gravity.LEFT;
                            panel.setLayoutParams(p);
                            questionPanel.addView(panel);
                        } else {
                            unitWidth += line;
                        }
                        panel.addView(txtAnswer);
                        //仅处理空格_下划线后面是标点符号情况？
                        String lastChar = partOfQuestion.substring(partOfQuestion.length() - 1);
                        // Only the token's last character is checked. One of the eight listed
                        // ASCII or full-width marks is drawn as its own view right after the box.
                        if (lastChar.equals(".") || lastChar.equals("?") || lastChar.equals("!") || lastChar.equals(",") ||
                        lastChar.equals("。") || lastChar.equals("？") || lastChar.equals("！") || lastChar.equals("，")) {
                            punctionView = new TextView(activity);
                            punctionView.setTypeface(Typeface.MONOSPACE);
                            punctionView.setGravity(Gravity.CENTER);
                            punctionView.setPadding(0, 0, 0, 0);
                            punctionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            punctionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            punctionView.setText(lastChar);
                            punctionView.setTextColor(getResources().getColor(R.color.colorAndroidText));

                            int punctuationWidth = (int) (punctionView.getPaint().measureText(lastChar) + punctionView.getPaddingLeft() + punctionView.getPaddingRight());
                            unitWidth += punctuationWidth;

                            // If the mark alone pushes the row past the budget, it moves to a
                            // fresh row and the running width becomes just the mark's width.
                            if (unitWidth > maxLineWidth) {
                                panel = new LinearLayout(exerType7.this.activity);
                                panel.setOrientation(LinearLayout.HORIZONTAL);
                                panel.setGravity(Gravity.LEFT);
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                p.gravity = Gravity.LEFT;
                                panel.setLayoutParams(p);
                                questionPanel.addView(panel);
                                unitWidth = punctuationWidth;
                            }
                            panel.addView(punctionView);
                        }

                    } else {
                        TextView questionView = new TextView(activity);
                        questionView.setGravity(Gravity.CENTER);
                        questionView.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.setMargins(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                            0);
                        questionView.setLayoutParams(p);
                        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        questionView.setText(partOfQuestion);
                        questionView.setTextColor(getResources().getColor(R.color.colorAndroidText));

                        // A plain word's width is its measured text plus padding plus both 4 dp
                        // margins, matching how the box is counted.
                        unitWidth = (int) (questionView.getPaint().measureText(partOfQuestion) + questionView.getPaddingLeft() + questionView.getPaddingRight() +
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp4) *2);

                        if (panel == null || unitWidth + line > maxLineWidth) {
                            panel = new LinearLayout(exerType7.this.activity);
                            panel.setOrientation(LinearLayout.HORIZONTAL);
                            panel.setGravity(Gravity.LEFT);
                            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            plp.gravity = Gravity.LEFT;
                            panel.setLayoutParams(plp);
                            questionPanel.addView(panel);
                        } else {
                            unitWidth += line;
                        }
                        panel.addView(questionView);
                    }

                    // After either branch, unitWidth holds the full width of the current row, and
                    // the next token is measured against it.
                    line = unitWidth;
                }

            }

            // Removing the slashes merges every alternative, so each distinct character of any
            // alternative gets one key. Spaces, digits and capitals become keys too.
            String answerLetters = questionAnswer.trim().replace("/", "");
            int remainLetter = answerLetters.length();
            if (remainLetter > 0) {
                String txtLetter;
                ArrayList<String> lettersList = new ArrayList<>();
                for (int i = 0; i < remainLetter; i++) {
                    txtLetter = answerLetters.substring(i, i + 1);
                    if (!lettersList.contains(txtLetter)) {
                        lettersList.add(txtLetter);
                    }
                }
                // The number of extra letters equals chapterIndex. For "cat/cats" the distinct
                // keys are c, a, t, s; with chapterIndex 3 the target is 7. Since 7 < 23, random
                // lower-case letters are drawn until seven distinct keys exist.
                int expectLetters = lettersList.size() + MainApp.adManager.chapterIndex;
                String extract;
                // The bound leaves more unused lower-case letters than the loop still needs, so
                // the random draw can reach its target. Otherwise every missing letter a to z is
                // added instead.
                if (expectLetters < 26 - MainApp.adManager.chapterIndex) {
                    while (lettersList.size() < expectLetters) {
                        // Math.random() * 26 + 97 truncates to a code from 97 to 122, that is 'a'
                        // to 'z'.
                        extract = String.valueOf( (char) (int) (Math.random() * 26 + 97) );
                        if (!lettersList.contains(extract)) {
                            lettersList.add(extract);
                        }
                    }
                } else {
                    for (int i = 0; i < 26; i++) {
                        extract = String.valueOf((char) (97 + i));
                        if (!lettersList.contains(extract)) {
                            lettersList.add(extract);
                        }
                    }
                }
                // Shuffling mixes the answer's own characters in among the extra letters.
                Collections.shuffle(lettersList);
                LinearLayout panel = null;
                int btWidthEM = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                // Each key takes 44 dp plus a 1 dp margin on each side, and the usable row width
                // is the screen width less 12 dp on each side.
                int btWidth = btWidthEM + getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
                int maxLetterRows = MainApp.screenWidth - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2;
                int calculatedLetterPerRow = maxLetterRows / btWidth;
                // 先算行数，再把字母平均分到各行
                int letterRowCount = (int)Math.ceil((double)lettersList.size() / calculatedLetterPerRow);
                // With room for 7 keys per row and 10 keys, ceil(10 / 7) gives 2 rows, and ceil(10
                // / 2) gives 5 keys per row instead of 7 and 3.
                int maxLetterInPerRow = (int)Math.ceil((double)lettersList.size() / letterRowCount);
                String key;
                TextView keyTxt;

                KeypadTouchListener2 lstn = new KeypadTouchListener2(this, 1);

                for (int i = 0; i < lettersList.size(); i++) {
                    // A new centred row opens at every multiple of maxLetterInPerRow, so every row
                    // except possibly the last holds exactly that many keys.
                    if (i % maxLetterInPerRow == 0) {
                        panel = new LinearLayout(exerType7.this.activity);
                        panel.setOrientation(LinearLayout.HORIZONTAL);
                        panel.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.gravity = Gravity.CENTER;
                        panel.setLayoutParams(p);
                        letters.addView(panel);
                    }
                    keyTxt = new TextView(exerType7.this.activity);
                    keyTxt.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                    p.gravity = Gravity.CENTER;
                    p.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                    keyTxt.setLayoutParams(p);
                    keyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    keyTxt.setTypeface(Typeface.MONOSPACE);
                    key = lettersList.get(i);
                    keyTxt.setText(key);
                    keyTxt.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    keyTxt.setBackgroundResource(R.drawable.gradual_blue);
                    keyTxt.setOnTouchListener(lstn);
                    panel.addView(keyTxt);
                }
            }

            // A score of 0 or more means the item was graded before. The saved input is put back
            // and recoloured by comparing it with each trimmed alternative, just as checkAnswer
            // does but without sound or upload.
            int state = exer.score;
            if (state >= 0) {
                if (state >= 3) {
                    ifDoneImg.setImageLevel(1);
                } else {
                    ifDoneImg.setImageLevel(0);
                }
                if (txtAnswer != null && exer.userInput != null) {
                    txtAnswer.setText(exer.userInput);
                    boolean correct = false;
                    for (String answer : answers) {
                        if (exer.userInput.equals(answer.trim())) {
                            correct = true;
                            break;
                        }
                    }
                    if (correct) {
                        txtAnswer.setTextColor(getResources().getColor(R.color.colorRight));
                    } else {
                        txtAnswer.setTextColor(getResources().getColor(R.color.colorWrong));
                    }

                    String tip1 = String.format(Locale.CHINESE,"正确答案：%s", questionAnswer.trim());
                    hintText.setText(tip1);
                }
            } else{
                ifDoneImg.setImageLevel(2);
            }
        }

        // Created fresh on every view creation; onDestroyView cancels it.
        timer = new TaskCountDownTimer(7, exerType7.this);

        String urlOfMp3 = exer.fileName;
        View.OnClickListener playBtnClickList = new PlayAudioClickListener(this);
        // The audio path is the files directory, then "/book" plus bookId, then "/audio/", then
        // the item's fileName. The button is shown only when that path is a non-empty regular
        // file.
        String audioFileUrl = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + urlOfMp3;
        File file = new File(audioFileUrl);
        if (file.exists() && file.isFile() && file.length() > 0) {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setTag(audioFileUrl);
            audioButton.setImageLevel(1);
            audioButton.setOnClickListener(playBtnClickList);
            // The player exists only for items with audio; for the rest it stays null and
            // onDestroyView skips it.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(6, exerType7.this));
            mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(6, exerType7.this));
            // Calling the listener directly starts playback as soon as the page opens.
            playBtnClickList.onClick(audioButton);
        } else {
            audioButton.setImageLevel(0);
            audioButton.setVisibility(View.GONE);
        }

        int pos = exer.id;
        Button addbt = rootView.findViewById(R.id.btAddexercise);
        Drawable drawableTop ;
        if (uinfo._id == -400){
            addbt.setText("移出错题本");
            drawableTop = getResources().getDrawable(R.drawable.ic_remove_word);
        }else {
            addbt.setText("加入错题本");
            drawableTop = getResources().getDrawable(R.drawable.ic_add_word);
        }
        int width = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 24 dp
        // square first.
        drawableTop.setBounds(0, 0,width,width);
        //(0表示相对TextView左部的距离，0表示相对TextView顶部的距离)
        addbt.setCompoundDrawables(null, drawableTop, null, null);
        // The listener gets exer.id, captured before the button is wired.
        addbt.setOnClickListener(new ExerType7ReportListener(this, pos));
    }

    @Override
    public final void onRequestResult(int result, String src_object, JSONArray response, String state) {
        // Only replies with code 132 whose source equals requestTag are handled; every other reply
        // returns silently.
        if (result != 132 || !src_object.equals(requestTag)) return;

        String verb;
        if (uinfo._id == -400) {
            verb = "移出";
        } else {
            verb = "添加";
        }
        // Success is reported only for state "OK", for example "移出错题本成功。" on unit -400. Any other
        // state gives a retry message with the same verb.
        String msg = state.equals("OK")? verb + "错题本成功。": String.format(Locale.CHINESE, "未能正确%s错题本，请稍后再试。", verb);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
