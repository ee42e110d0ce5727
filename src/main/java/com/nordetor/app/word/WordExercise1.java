/*
 * Runs one multiple-choice exercise for the word at the unit's StudyingIndex, taking the unit and
 * its word list from MainApp.adManager when the fragment is constructed. onViewCreated checks the
 * index, builds the question text, an optional picture and one tappable option per item line, then
 * attaches the listeners. AnswerTouchListener and HintClickListener update the shared
 * attemptCount, wrongCount and selectedIndex, and NavClickListener reads them to score the choice
 * and pick the next screen. Every score change follows the same rule: the stored star level for
 * the current exercise only rises, and each rise uploads the word's scores and recomputes the unit
 * totals and the three stars in updateScores. The add-word button sends command 72, and
 * onRequestResult matches the reply by its request id.
 */
package com.nordetor.app.word;

import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.ExerData;
import app.ads2.BookData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise1 extends BaseFragment
{
    //--------------------------------------------------------------------------
    public final BookInfo.UnitInfo currentUnit;
    /**
     * Same list object as currentUnit.m_wordlist, which updateScores reads directly, so both names
     * see every score written into a BookData here.
     */
    public final ArrayList<BookData> wordList;

    /**
     * Word at currentUnit.StudyingIndex, set in onViewCreated; it stays null when the index is out
     * of range, and in that case the view navigates away before any listener is attached.
     */
    public BookData currentWord;
    /**
     * Exercise of currentWord chosen by its curexer_index; its answer holds the correct option
     * index as a decimal string, which is compared with each option's tag.
     */
    public ExerData currentExercise;

    public Button prevButton, nextButton;
    public TextView tipsView;
    public LinearLayout optionsLayout;
    public ImageView star1View, star2View, star3View;

    /**
     * Counts every released answer tap and every hint reveal; it is the divisor of the 40-point
     * part of the score.
     */
    public int attemptCount;
    /**
     * Counts wrong answer taps and hint reveals; attemptCount minus this gives the attempts that
     * earn the 40-point share.
     */
    public int wrongCount;
    /**
     * Tag of the last released option, or -1 while nothing has been chosen; NavClickListener will
     * not advance while it is -1.
     */
    public int selectedIndex;

    /**
     * Created last in onViewCreated, so it is still null if that method navigated away early,
     * which onDestroyView checks for.
     */
    public HintCountDownTimer hintTimer = null;
    /**
     * Id returned by the latest add-word request; onRequestResult ignores replies that carry any
     * other id.
     */
    public String addWordRequestId;

    //--------------------------------------------------------------------------
    public WordExercise1()
    {
        // Read at construction, so the fragment works on whichever unit was current when it was
        // created.
        currentUnit = MainApp.adManager.currentUnit;

        wordList = currentUnit.m_wordlist;
    }

    //--------------------------------------------------------------------------
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Set before inflating so the page key is in place from the start of view creation.
        pageKey = "WordExercise1";
        return inflater.inflate(R.layout.fragment_wordexercise1, container, false);
    }

    //--------------------------------------------------------------------------
    @Override
    public void onRequestResult( int cmdid, String requestid, JSONArray iddata, String jsondata)
    {
        // Only command 72, the add-word request sent from the button in onViewCreated, is handled;
        // any other command falls through the switch.
        switch (cmdid)
        {
            case 72:

                // A reply to an older or different request shows no toast.
                if (!requestid.equals(addWordRequestId))
                {
                    return;
                }

                String worden = currentWord.word;
                String info;

                // The reply body is compared with the literal OK; any other text, including an
                // empty one, shows the failure message.
                if (jsondata.equals("OK"))
                {
                    // Raises the shared wordListChanged flag on MainApp.adManager; nothing in this
                    // class reads it back.
                    MainApp.adManager.wordListChanged = true;
                    info = "添加" + "单词“" + worden + "”成功。";
                }
                else
                {
                    info = "未能正确" + "添加" + "单词“" + worden + "，请稍后再试。";
                }

                Toast toast = Toast.makeText(activity, info, Toast.LENGTH_SHORT);
                toast.show();

                break;
        }
    }

    //--------------------------------------------------------------------------
    public class NavClickListener implements View.OnClickListener
    {
        /**
         * Handles both bottom buttons: the previous button steps back one word, and the next
         * button scores the final choice and routes by the label onViewCreated put on it.
         */
        @Override
        public void onClick(View view)
        {
            NavController controller = activity.navController;

            if (view == prevButton)
            {
                activity.playClick();

                // Keeps StudyingIndex from going negative even though the button is hidden on the
                // first word.
                if ( currentUnit.StudyingIndex > 0 )
                {
                    currentUnit.StudyingIndex--;
                }

                // Goes to the word main screen instead of straight to the previous word's
                // exercise.
                controller.navigate(R.id.id_wordmain);
            }
            else if (view == nextButton)
            {
                int resid = -1;

                // A choice is required before scoring. Returning here also means attemptCount is
                // never a zero divisor below, because selectedIndex changes only in an ACTION_UP
                // that increments attemptCount first.
                if (selectedIndex == -1)
                {
                    // 还没点答案
                    activity.playWrong();

                    Toast toast = Toast.makeText(activity, "请选择正确选项。", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                activity.playClick();

                String answer = currentExercise.answer;

                double score = 0;
                // The 60 points come only when the stored answer string equals the chosen tag; an
                // empty or missing answer never earns them.
                if (!TextUtils.isEmpty(answer) && answer.equals(String.valueOf(selectedIndex)))
                {
                    score = 60;
                }

                // Same formula as in AnswerTouchListener: 40 points scaled by the share of
                // attempts that were not wrong, plus 60 for a correct final choice. Example: one
                // wrong tap then the right one gives (2 - 1) * 40.0 / 2 + 60 = 80.
                double fscore = (attemptCount - wrongCount) * 40.0 / attemptCount + score;
                int newscore5 = CommonUtils.scoreToStars(fscore);

                // Only the first two exercises of a word have score fields; for curexer_index 2 or
                // more nothing is stored.
                if (currentWord.curexer_index == 0)
                {
                    // Stars may only rise, so a worse retry never lowers the stored result; the
                    // raw score is kept at ten times fscore, so 80 is stored as 800.
                    if (newscore5 > currentWord.ex1score5)
                    {
                        currentWord.ex1score5 = newscore5;
                        currentWord.ex1score = (int) Math.round(fscore * 10);
                        uploadWordProgress();
                        updateScores();
                    }
                }
                else if (currentWord.curexer_index == 1)
                {
                    if (newscore5 > currentWord.ex2score5)
                    {
                        currentWord.ex2score5 = newscore5;
                        currentWord.ex2score = (int) Math.round(fscore * 10);
                        uploadWordProgress();
                        updateScores();
                    }
                }

                // The label was set in onViewCreated: 下一个 moves to another word, 继续 to another
                // exercise of this word, and 结束 is shown on the unit's last word once no exercise
                // is left.
                if (nextButton.getText().equals("下一个"))
                {
                    currentUnit.StudyingIndex++;
                    resid = R.id.id_wordmain;
                }
                else if (nextButton.getText().equals("继续"))
                {
                    // The index is advanced before its qtype is read; when id_wordexercise1 is the
                    // target, this class reads curexer_index again in onViewCreated to pick the
                    // new exercise.
                    currentWord.curexer_index++;

                    int qtype = currentWord.exercise.get(currentWord.curexer_index).qtype;

                    // qtype 1 reopens this same exercise screen and 2 goes to the second exercise
                    // screen; any other qtype leaves resid at -1, so no navigation happens.
                    if (qtype == 1)
                    {
                        resid = R.id.id_wordexercise1;
                    }
                    else if (qtype == 2)
                    {
                        resid = R.id.id_wordexercise2;
                    }
                }
                else if (nextButton.getText().equals("结束"))
                {
                    resid = R.id.id_wordfinish;
                }

                if (resid != -1)
                {
                    controller.navigate(resid);
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    public class AnswerTouchListener implements View.OnTouchListener
    {
        /**
         * Drives the option highlight by hand: ACTION_DOWN shows the pressed background,
         * ACTION_CANCEL restores it, and only ACTION_UP counts as an answer. Returning true
         * consumes every event, so the options get no click handling.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event)
        {
            TextView view;
            Drawable drawable;

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // 0 Down
                v.setBackgroundResource(R.drawable.gradual_blue_d);
            }

            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // 1 UP, 3 CANCEL: only UP answers
                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    v.setBackgroundResource(R.drawable.gradual_blue);
                    return true;
                }

                // Every release counts, including taps on an option already chosen, so repeated
                // taps keep growing attemptCount.
                attemptCount++;

                view = (TextView) v;
                // The tag is the option's position set in onViewCreated, which matches the child
                // order in optionsLayout.
                selectedIndex = (int) v.getTag();

                String ex_answer = currentExercise.answer;

                // 防止null问题
                if (ex_answer == null)
                {
                    ex_answer = "";
                }

                // Every other option goes back to the plain background and a blank icon, except
                // the correct one, which gets the key icon, so a wrong choice also reveals the
                // answer.
                for (int i=0; i < optionsLayout.getChildCount(); i++)
                {
                    // 已选答案
                    if (i == selectedIndex)
                    {
                        continue;
                    }

                    TextView answerView = (TextView) optionsLayout.getChildAt(i);
                    answerView.setBackgroundResource(R.drawable.gradual_blue);

                    int res = R.drawable.shape_none;
                    if (ex_answer.equals(String.valueOf(i)))
                    {
                        res = R.drawable.ic_key_answer;
                    }

                    // getDrawable can return null; the bounds are set only when a drawable exists,
                    // and setCompoundDrawables then gets that same value.
                    drawable = ContextCompat.getDrawable(activity, res);
                    if (drawable != null)
                    {
                        drawable.setBounds(0,
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    }

                    answerView.setCompoundDrawablePadding(0);
                    answerView.setCompoundDrawables(drawable, null, null, null);
                }

                int addscore = 0;
                // Example: a right answer on the first tap means 1 attempt and 0 wrong, so fscore
                // is 40 + 60 = 100; a wrong first tap gives 0.
                if (ex_answer.equals(String.valueOf(selectedIndex)))
                {
                    activity.playCorrect();

                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_right);
                    addscore = 60;
                }
                else
                {
                    activity.playWrong();
                    drawable = ContextCompat.getDrawable(activity, R.drawable.ic_wrong);
                    wrongCount++;
                }

                if (drawable != null)
                {
                    // The result mark is shifted right by 4 dp and sized 16 dp, smaller than the
                    // 24 dp icons on the other options.
                    int l = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);

                    drawable.setBounds(l,
                            0,
                            l + getResources().getDimensionPixelSize(R.dimen.App_size_dp16),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                }

                view.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                view.setCompoundDrawables(drawable, null, null, null);
                // Light blue marks the chosen option; the other options were reset to the plain
                // background above.
                view.setBackgroundResource(R.drawable.gradual_lblue);

                // 更改分数，注意不能降分
                double fscore = (attemptCount - wrongCount) * 40.0 / attemptCount + addscore;

                // Scoring at tap time lets a correct answer be saved and uploaded before the next
                // button is pressed, and the rise-only check below keeps later wrong taps from
                // lowering it.
                int newscore5 = CommonUtils.scoreToStars(fscore);

                if (currentWord.curexer_index == 0)
                {
                    if (newscore5 > currentWord.ex1score5)
                    {
                        currentWord.ex1score5 = newscore5;
                        currentWord.ex1score = (int) Math.round(fscore * 10);
                        uploadWordProgress();
                        updateScores();
                    }
                }
                else if (currentWord.curexer_index == 1)
                {
                    if (newscore5 > currentWord.ex2score5)
                    {
                        currentWord.ex2score5 = newscore5;
                        currentWord.ex2score = (int) Math.round(fscore * 10);
                        uploadWordProgress();
                        updateScores();
                    }
                }
            }

            return true;
        }
    }

    //--------------------------------------------------------------------------
    public class HintClickListener implements View.OnClickListener
    {
        /**
         * Each reveal costs one attempt counted as wrong, which lowers the 40-point share; the
         * hint stays on screen until hintTimer finishes.
         */
        @Override
        public void onClick(View view)//view即为被点击的控件
        {
            // Reacts only while the placeholder label is shown, so tapping the visible hint again
            // costs nothing.
            if (tipsView.getText().equals("点击提示"))
            {
                attemptCount++;
                wrongCount++;

                String question = currentExercise.question;
                if (question == null)
                {
                    question = "";
                }

                // The hint is everything after the first ^; without one, indexOf returns -1 and
                // substring(0) shows the whole question.
                int index = question.indexOf("^");
                String tips = question.substring(index + 1);

                tipsView.setText(tips);

                // Cancelling before starting restarts the countdown from the full three seconds on
                // each reveal.
                hintTimer.cancel();
                hintTimer.start();
            }
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // hintTimer is null when onViewCreated left early for an invalid word; cancelling stops
        // onFinish from running after the view is gone.
        if (hintTimer != null)
        {
            hintTimer.cancel();
        }
    }

    //--------------------------------------------------------------------------
    public class HintCountDownTimer extends CountDownTimer
    {
        /**
         * Built with the total time equal to the interval, so onTick does nothing and only
         * onFinish matters.
         */
        public HintCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }

        @Override
        public void onFinish()
        {
            // onFinish can run after the fragment has left its activity; these checks skip the
            // label reset in that case.
            if (isDetached())
            {
                return;
            }

            if (getActivity() == null)
            {
                return;
            }

            if (tipsView != null)
            {
                tipsView.setText(String.valueOf("点击提示"));
            }
        }
    }

    //--------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ///////////////////////////////////////////////////////////////////
        String strBookName = MainApp.adManager.bookTitle;
        String strGradeSem = MainApp.adManager.author;
        String strUnitName = currentUnit.unitname;

        activity.setTitles(strBookName, strGradeSem);

        // An out-of-range StudyingIndex, a null word or a word without exercises sends the user
        // back to the word main screen before any view is wired.
        boolean bExtError = (currentUnit.StudyingIndex >= wordList.size());
        if (!bExtError)
        {
            currentWord = wordList.get(currentUnit.StudyingIndex);
            bExtError = ((currentWord == null) || (currentWord.exercise == null));
        }

        if (bExtError)
        {
            NavController controller = activity.navController;
            controller.navigate(R.id.id_wordmain);
            return;
        }

        activity.setTitles(strUnitName, currentWord.word);

        ///////////////////////////////////////////////////////////////////
        TextView titleView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        star1View = rootView.findViewById(R.id.ivStar1);
        star2View = rootView.findViewById(R.id.ivStar2);
        star3View = rootView.findViewById(R.id.ivStar3);

        // The counters start fresh each time the view is built, including when 继续 reopens this
        // same screen for the next exercise.
        attemptCount = 0;
        wrongCount = 0;
        selectedIndex = -1;

        ///////////////////////////////////////////////////////////////////
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.playClick();

                NavController controller = activity.navController;
                // The back icon goes to the word writing screen, not to the main screen.
                controller.navigate(R.id.id_wordwrite);
            }
        });
        rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);

        ///////////////////////////////////////////////////////////////////
        int wordcount = wordList.size();
        // The position is shown one-based, so index 2 of 10 words reads 3/10.
        titleView.setText(String.format(Locale.CHINESE, "运用练习 %d/%d", (currentUnit.StudyingIndex + 1), wordcount));

        if (currentUnit.StudyingIndex == 0)
        {
            prevButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            prevButton.setVisibility(View.VISIBLE);
        }

        {
            String exer2nextname;
            // More exercises for this word take priority; only after the last exercise does the
            // word's position decide between finishing the unit and moving on.
            if (currentWord.curexer_index < (currentWord.exercise.size() - 1))
            {
                exer2nextname = "继续";
            }
            else if (currentUnit.StudyingIndex == (wordcount - 1))
            {
                exer2nextname = "结束";
            }
            else
            {
                exer2nextname = "下一个";
            }

            nextButton.setText(exer2nextname);
        }

        ///////////////////////////////////////////////////////////////////
        currentExercise = currentWord.exercise.get(currentWord.curexer_index);

        String strImg = currentExercise.media;
        if (strImg == null)
        {
            strImg = "";
        }

        ImageView contexImageView = rootView.findViewById(R.id.ivExercise);

        TextView exerInfoTextView = rootView.findViewById(R.id.tvExerciseInfo);

        // A media name of two characters or fewer counts as no picture, and the image view is
        // removed from the layout.
        if (strImg.length() > 2)
        {
            exerInfoTextView.setText("请根据题干和图片，选出正确的选项。");

            // The image is the screen width minus 152 dp, rounded to pixels, with a 3:4 height.
            // Example: a width of 1080 px at scale 3.0 gives 1080 - 456 = 624 px wide and 468 px
            // high.
            int w = MainApp.screenWidth - (int) (MainApp.screenScale * 152.0F + 0.5F);
            int h = (int) (w * 0.75);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contexImageView.getLayoutParams();
            layoutParams.height = h;
            contexImageView.setLayoutParams(layoutParams);

            // Pictures are read from the book's img folder under the app files directory, keyed by
            // the current bookId.
            String imgPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/img/" + strImg;

            File file = new File(imgPath);
            if (file.exists())
            {
                contexImageView.setImageURI(Uri.fromFile(file));
            }
            else
            {
                // A missing file shows the failure image drawn at the same width and height, so
                // the layout does not shift.
                contexImageView.setImageBitmap(CommonUtils.createDrawableBitmap(activity, R.drawable.img_load_failure, w, h, false));
            }
        }
        else
        {
            exerInfoTextView.setText("请根据题干，选出正确的选项。");
            contexImageView.setVisibility(View.GONE);
        }

        ///////////////////////////////////////////////////////////////////
        TextView quesTextView = rootView.findViewById(R.id.tvQuestion);

        // 取“^”之前的题干，并将其中的“___”替换成高亮显示的空缺
        String question = currentExercise.question;
        if (!TextUtils.isEmpty(question))
        {
            // A question without ^ is used whole as the stem; a null or empty question clears the
            // text view.
            int index = question.indexOf("^");
            String stem = (index >= 0) ? question.substring(0, index) : question;
            stem = stem.replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>");
            quesTextView.setText(Html.fromHtml(stem));
        }
        else
        {
            quesTextView.setText("");
        }

        ///////////////////////////////////////////////////////////////////
        Button button = rootView.findViewById(R.id.btAddword);
        button.setText("加入单词本");

        // The icon is drawn above the label at 24 dp square.
        Drawable drawableUp = getResources().getDrawable(R.drawable.ic_add_word);
        drawableUp.setBounds(0,
                0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));

        button.setCompoundDrawables(null, drawableUp, null, null);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Words with an id of 0 or below are never sent; the returned request id is kept
                // so onRequestResult can match the reply.
                if (currentWord.id > 0)
                {
                    HttpPostTask s = new HttpPostTask(activity);

                    addWordRequestId = s.addWord(
                            String.valueOf(72),                 // 命令号
                            "0",
                            String.valueOf(currentWord.id), // 单词id
                            String.valueOf(currentUnit._id),    // unitid
                            String.valueOf(MainApp.adManager.bookId) /* bookid*/);
                }
            }
        });
        ///////////////////////////////////////////////////////////////////
        AnswerTouchListener handler = new AnswerTouchListener();

        optionsLayout = rootView.findViewById(R.id.llItems);

        String answers = currentExercise.items;
        if (answers == null)
        {
            answers = "";
        }

        // Options are split on CRLF only; an empty items string still gives one element, so a
        // single option reading A. is shown.
        String[] answerarray = answers.split("\r\n");   //根据'\r\n'将answers截取为数组

        for (int i=0; i<answerarray.length; i++)
        {
            // Letters follow position, so index 0 is A and 1 is B; the tag set below is the same
            // index the answer string refers to.
            char c = (char)('A' + i);
            String answerText = c + ". " + answerarray[i];

            TextView answerView = new TextView(activity);
            answerView.setGravity(Gravity.START);
            answerView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                    0);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START;
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),             // l
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4),         // t
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),             // r
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4));     // b
            answerView.setLayoutParams(lp);

            answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            answerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
            answerView.setText(answerText);
            answerView.setTextColor(getResources().getColor(R.color.colorAndroidText));
            answerView.setBackgroundResource(R.drawable.gradual_blue);

            // A blank 24 dp drawable gives each option the same leading icon slot that the touch
            // handler later fills.
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.shape_none);

            if (drawable != null)
            {
                drawable.setBounds(0, 0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
            }

            answerView.setCompoundDrawablePadding(0);
            answerView.setCompoundDrawables(drawable, null, null, null);
            // All options share one touch handler, which tells them apart by their tag.
            answerView.setOnTouchListener(handler);
            answerView.setTag(i);

            optionsLayout.addView(answerView);
        }

        ///////////////////////////////////////////////////////////////////
        updateScores();
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // prevButton and nextButton.
        NavClickListener l = new NavClickListener();
        prevButton.setOnClickListener(l);
        nextButton.setOnClickListener(l);

        ///////////////////////////////////////////////////////////////////
        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new HintClickListener());

        // The hint stays visible for three seconds after each reveal; the timer exists before any
        // tap can reach the hint listener.
        hintTimer = new HintCountDownTimer(3000,3000);
    }

    //--------------------------------------------------------------------------
    public void updateScores()
    {
        // Units with a negative _id are skipped, so no totals or stars change for them.
        if (currentUnit._id < 0)
        {
            return;
        }

        double readtotal = 0;
        double writetotal = 0;
        double usetotal = 0;
        int readwritecount = 0;
        int rightcount = 0;
        int wrongcount = 0;
        // One pass over every word builds the unit totals: sums of raw scores for reading, writing
        // and use, a count of done words, passed categories with more than two stars, and
        // attempted categories still below three stars.
        for (int i = 0; i < currentUnit.m_wordlist.size(); i++)
        {
            BookData wordData = (BookData) currentUnit.m_wordlist.get(i);

            int level = wordData.readscore;
            // A word counts as done when the reading and writing levels are above 2 and each
            // exercise is either absent (-1) or its level above 2.
            if ((wordData.readscore5 > 2) && (wordData.writescore5 > 2) &&
                    ((wordData.ex1score == -1) || (wordData.ex1score5 > 2)) &&
                    ((wordData.ex2score == -1) || (wordData.ex2score5 > 2)))
            {
                readwritecount++;
            }

            // Only positive raw scores are summed, so a category at -1 adds nothing.
            if (level > 0)
            {
                readtotal += level;
            }

            level = wordData.writescore;
            if (level > 0)
            {
                writetotal += level;
            }

            level = wordData.ex1score;
            if (level > 0)
            {
                usetotal += level;
            }

            level = wordData.ex2score;
            if (level > 0)
            {
                usetotal += level;
            }

            level = wordData.readscore5;
            if (level > 2)
            {
                rightcount++;
            }

            level = wordData.writescore5;
            if (level > 2)
            {
                rightcount++;
            }

            level = wordData.ex1score5;
            if (level > 2)
            {
                rightcount++;
            }

            level = wordData.ex2score5;
            if (level > 2)
            {
                rightcount++;
            }

            // Only categories with a raw score of 0 or more can count as wrong, so a category at
            // -1 never does.
            level = wordData.readscore;
            if (level >= 0)
            {
                if (wordData.readscore5 < 3)
                {
                    wrongcount++;
                }
            }

            level = wordData.writescore;
            if (level >= 0)
            {
                if (wordData.writescore5 < 3)
                {
                    wrongcount++;
                }
            }

            level = wordData.ex1score;
            if (level >= 0)
            {
                if (wordData.ex1score5 < 3)
                {
                    wrongcount++;
                }
            }

            level = wordData.ex2score;
            if (level >= 0)
            {
                if (wordData.ex2score5 < 3)
                {
                    wrongcount++;
                }
            }
        }

        currentUnit.donecount = readwritecount;
        // Per-word averages divided by ten, because raw scores are stored at ten times the score:
        // a readtotal of 4000 over 5 words gives 4000 / 5 / 10 = 80. A zero word count gives 0
        // instead of dividing.
        currentUnit.readscore = (currentUnit.wordcount > 0)? (int)(readtotal / currentUnit.wordcount / 10):0;
        currentUnit.writescore = (currentUnit.wordcount > 0)? (int)(writetotal / currentUnit.wordcount / 10):0;
        // The use average divides by the questions left after two per word for reading and
        // writing; with 15 questions and 5 words that leaves 5, so a usetotal of 4000 gives 80.
        currentUnit.usescore = ((currentUnit.m_questionCount - currentUnit.wordcount * 2) > 0)? (int)(usetotal / (currentUnit.m_questionCount - currentUnit.wordcount * 2) / 10):0;
        currentUnit.wordwrongcount = wrongcount;

        // Share of passed categories out of all questions, with one decimal; 12 passed out of 15
        // gives 80.0%.
        double rate = 100 * (double) rightcount / currentUnit.m_questionCount;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String p = decimalFormat.format(rate);// format 返回的是字符串
        currentUnit.wordrightrate = p + "%";

        // The first two stars reflect only the current word's reading and writing levels.
        if (currentWord.readscore5 >= 3)
        {
            star1View.setImageResource(R.drawable.ic_star_on);
        }
        else
        {
            star1View.setImageResource(R.drawable.ic_star_off);
        }

        if (currentWord.writescore5 >= 3)
        {
            star2View.setImageResource(R.drawable.ic_star_on);
        }
        else
        {
            star2View.setImageResource(R.drawable.ic_star_off);
        }

        // Third star: with both exercise levels at -1, it depends on reading and writing both
        // reaching 3; otherwise any attempted exercise below 3 turns it off, and every remaining
        // case turns it on.
        if ((currentWord.ex1score5 == -1) && (currentWord.ex2score5 == -1))
        {
            if ((currentWord.readscore5 < 3) || (currentWord.writescore5 < 3))
            {
                star3View.setImageResource(R.drawable.ic_star_off);
                return;
            }
        }
        else if ((currentWord.ex1score5 >= 0) && (currentWord.ex1score5 < 3))
        {
            star3View.setImageResource(R.drawable.ic_star_off);
            return;
        }
        else if ((currentWord.ex2score5 >= 0) && (currentWord.ex2score5 < 3))
        {
            star3View.setImageResource(R.drawable.ic_star_off);
            return;
        }

        star3View.setImageResource(R.drawable.ic_star_on);
    }

    //--------------------------------------------------------------------------
    public void uploadWordProgress()
    {
        // Same negative-_id guard as updateScores, so such units never send progress.
        if (currentUnit._id < 0)
        {
            return;
        }

        // 发送分数到服务器，单词id可以通过“currentUnit.m_wordlist.get(currentUnit.StudyingIndex).wordid”获取
        String unitid = String.valueOf(currentUnit.m_questionCount);
        String wordid = String.valueOf(currentWord.id);

        // The level counts the word's scored parts, reading and writing plus one per exercise; a
        // word with two exercises gives 4.
        int level = currentWord.exercise.size() + 2;
        String levelstr = String.valueOf(level);
        String rememberstr = String.valueOf(currentWord.readscore);
        String writestr = String.valueOf(currentWord.writescore);
        String rightstr = String.valueOf(currentWord.ex1score);
        String wrongstr = String.valueOf(currentWord.ex2score);

        // Command number 111 is passed as the first argument, just as 72 is for adding a word.
        String text1 = String.valueOf(111);

        HttpPostTask s = new HttpPostTask(activity);
        // Sends the four raw scores in the order reading, writing, exercise 1, exercise 2; a part
        // without a score goes out as -1 unchanged.
        s.submitWord(text1, unitid, wordid, levelstr, rememberstr, writestr, rightstr, wrongstr);
    }
}
