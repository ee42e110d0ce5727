/*
 * Runs one spelling exercise for the current word of the current unit. The view shows the meaning
 * and phonetic, one "_ " blank per letter, and a shuffled grid of letter tiles. Touch listeners
 * edit the blank string held in wordText in place and count each action in moveCount. grade reads
 * that string back, colours each letter, scales the score by moveCount, keeps the best score on
 * the BookData, posts it and calls updateStats. The submitted flag links them: every edit clears
 * it, and grade sets it and returns at once when it is already set. Navigation changes
 * unit.StudyingIndex and then navigates, so the next word gets a freshly built view.
 */
package com.nordetor.app.word;

import app.ads2.BookData;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The inner listener classes read and write this fragment's fields directly, so wordText,
 * blankText, moveCount and submitted form the shared state of the exercise.
 */
public class WordWrite extends BaseFragment
{
    public Button preButton, nextButton;
    public LinearLayout llShield, llScore, llHisScore;
    public TextView tvScore, tvComment, tvMyScore, wordText, peekText;
    public ImageView ivShield1, ivShield2, ivShield3, ivShield4, ivShield5;

    public MediaPlayer player;
    public PeekTimer peekTimer;
    /**
     * Holds the view id of the audio icon whose clip was last started; the player listeners look
     * the icon up by this id to set its image level.
     */
    public int audioViewId;

    /**
     * Tag returned by the addWord call; onRequestResult drops any type 72 result whose tag differs
     * from it.
     */
    public String requestTag;
    public boolean submitted; // 是否已判改，避免重复提交

    public BookData currentWord;
    /**
     * Both fields are taken from MainApp.adManager when the fragment instance is created, and
     * wordList is the unit's own m_wordlist object, not a copy made here.
     */
    public final BookInfo.UnitInfo unit = MainApp.adManager.currentUnit;
    public final ArrayList<BookData> wordList = unit.m_wordlist;

    /**
     * Holds two characters per letter, so "cat" gives "_ _ _ ". The letter for position i always
     * sits at index i*2, and grade and the touch listeners rely on that layout.
     */
    public String blankText; // 空白拼写模板
    /**
     * Counts tile taps, deletes and peeks since the last clear or grade; grade divides by it, so
     * extra actions lower the score.
     */
    public int moveCount; // 拼写操作次数，用于计算得分

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        pageKey = "WordWrite";
        return inflater.inflate(R.layout.fragment_wordwrite, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, MainApp.adManager.author);

        // Falls back to the first word when the saved index is past the end of the list, for
        // example index 10 in a 10-word list, so the get call below stays in range.
        if(unit.StudyingIndex >= wordList.size()) {
            unit.StudyingIndex = 0;
        }

        player = new MediaPlayer();
        // onPrepared and onCompletion switch the icon named by audioViewId between image levels 0
        // and 1.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer play)
            {
                ((ImageView) rootView.findViewById(audioViewId)).setImageLevel(0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer play)
            {
                // Completion can arrive after the view is gone, so the callback checks for a view
                // before it touches any icon.
                if(getView() == null) return;
                if(rootView !=null) {
                	ImageView v = rootView.findViewById(audioViewId);
                	if(v !=null) v.setImageLevel(1);
                }
            }
        });

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView tvWordcn = rootView.findViewById(R.id.tvWordcn);
        TextView tvPhonetic = rootView.findViewById(R.id.tvPhonetic);
        ImageView ivAudio0 = rootView.findViewById(R.id.ivAudio0);
        ImageView ivAudio1 = rootView.findViewById(R.id.ivAudio1);

        preButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);

        llShield = rootView.findViewById(R.id.llShield);
        llScore = rootView.findViewById(R.id.llScore);
        tvScore = rootView.findViewById(R.id.tvScore);
        tvComment = rootView.findViewById(R.id.tvComment);
        ivShield1 = rootView.findViewById(R.id.ivShield1);
        ivShield2 = rootView.findViewById(R.id.ivShield2);
        ivShield3 = rootView.findViewById(R.id.ivShield3);
        ivShield4 = rootView.findViewById(R.id.ivShield4);
        ivShield5 = rootView.findViewById(R.id.ivShield5);

        llHisScore = rootView.findViewById(R.id.llHisScore);
        tvMyScore = rootView.findViewById(R.id.tvHisScore);

        LinearLayout llLetters = rootView.findViewById(R.id.llLetters);

        TextView tvWordfrom = rootView.findViewById(R.id.tvWordfrom);
        LinearLayout llStar = rootView.findViewById(R.id.llStar);
        star1 = rootView.findViewById(R.id.ivStar1);
        star2 = rootView.findViewById(R.id.ivStar2);
        star3 = rootView.findViewById(R.id.ivStar3);

// 初始
        moveCount = 0;
        // Starts as graded, so grade does nothing until a letter, delete or clear clears the flag.
        // A learner who presses next without touching anything therefore records no score.
        submitted = true;

        currentWord = wordList.get(unit.StudyingIndex);
        
        activity.setTitles(unit.unitname, currentWord.word);

        AudioClickListener audioListener = new AudioClickListener();
        NavClickListener navListener = new NavClickListener();

        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                activity.playClick();
                activity.navController.navigate(R.id.id_wordread);
            }
        });

        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());

        // ct is reused later in this method: first as the unit's word count for the title and
        // button label, then as the word length, then as the target number of tiles.
        int ct = unit.wordcount;

        // An _id of -100 marks the word-book unit, which gets its own title prefix; the position
        // shown is 1-based, so index 0 of 20 shows "1/20".
        tvTitle.setText(String.format(Locale.CHINESE, unit._id==-100?"单词本-拼写（第%d/%d个）":"拼写（第%d/%d个）", unit.StudyingIndex + 1, ct));

// 第一项不需要前翻页
        preButton.setVisibility(unit.StudyingIndex == 0 ? View.INVISIBLE : View.VISIBLE);

        // The label is "结束" on the last word and "下一个" otherwise when in mode 2, in the word book,
        // or when the word has no exercises. In all other cases it is "继续", which leads to the
        // exercises. With a null exercise list the label is not set here.
        if(currentWord.exercise !=null) {
            nextButton.setText(MainApp.settings.mode==2 || unit._id==-100 || currentWord.exercise.size()<=0 ?
                (unit.StudyingIndex==ct-1?"结束":"下一个"):"继续");
        }

        preButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);

        blankText = "";

        ct = currentWord.word.length();
        if(ct >0) {
            StringBuilder blankSb = new StringBuilder();

            ArrayList<String> letters = new ArrayList<>(); // 需选择的字母表
            String letter;

            // Each pass adds one blank and records the letter only the first time it appears, so
            // "book" gives "_ _ _ _ " and the tiles b, o, k in that order before shuffling.
            for(int i=0; i<ct; i++)
            {
                blankSb.append("_ ");

                letter = currentWord.word.substring(i, i+1); // 单个字母
                if (!letters.contains(letter)) letters.add(letter);
            }

            blankText = blankSb.toString();

// 补充干扰字母，数量过多时直接列出全部字母
            ct = letters.size() + MainApp.adManager.chapterIndex;
            // The target is the distinct letters plus chapterIndex extra tiles. Example: 3
            // distinct letters with chapterIndex 2 gives ct = 5, and 5 < 24, so two random new
            // letters are added. When the target reaches 26 - chapterIndex or more, every missing
            // letter from a to z is added instead.
            if(ct < 26 - MainApp.adManager.chapterIndex) {
                while(letters.size()<ct) {
                    // 97 + random*26 lies in [97, 123), so the cast gives a code from 'a' to 'z';
                    // duplicates are rejected and the loop keeps drawing.
                    letter = String.valueOf((char)(97 + Math.random() * 26));
                    if (!letters.contains(letter)) letters.add(letter);
                }
            }
            else {
                for(int i=0; i<26; i++) {
                    letter = String.valueOf((char)(97 + i));
                    if (!letters.contains(letter)) letters.add(letter);
                }
            }

            Collections.shuffle(letters);

            // Each tile is 44dp wide with 1dp margins on both sides (w). cr is how many tiles fit
            // across the screen less 12dp padding on each side, and rc is the number of rows
            // needed. cr is then recomputed from rc to even out the rows: 10 tiles with room for 7
            // gives 2 rows, then 5 per row instead of 7 and 3.
            int x = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
            int s = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            int w = x + 2 * s;
            int cr = (MainApp.screenWidth - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / w;
            int rc = (int)Math.ceil((double)letters.size() / cr);
            cr = (int)Math.ceil((double)letters.size() / rc);

            LinearLayout llCurrentRow = null;
            LinearLayout.LayoutParams rowParams;
            TextView tvLetter;

            LetterTouchListener letterListener = new LetterTouchListener();

            for(int i=0; i<letters.size(); i++)
            {
                // A new centred row starts every cr tiles; i = 0 always opens the first row, so
                // llCurrentRow is set before the first addView.
                if(i % cr == 0) {
                    llCurrentRow = new LinearLayout(activity);
                    llCurrentRow.setGravity(Gravity.CENTER);
                    rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.gravity = Gravity.CENTER;
                    llCurrentRow.setLayoutParams(rowParams);
                    llLetters.addView(llCurrentRow);
                }

                tvLetter = new TextView(activity);
                tvLetter.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp44), getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1), getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                tvLetter.setLayoutParams(layoutParams);
                tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvLetter.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tvLetter.setText(letters.get(i));
                tvLetter.setTextColor(getResources().getColor(R.color.colorLightBlack));
                tvLetter.setBackgroundResource(R.drawable.gradual_blue);

                // One shared listener serves every tile; it reads the letter from the tapped
                // view's text.
                tvLetter.setOnTouchListener(letterListener);

                llCurrentRow.addView(tvLetter);
            }
        }

        wordText.setText(blankText);
        // A "|" in the stored meaning is turned into a line break before the HTML is rendered.
        tvWordcn.setText(Html.fromHtml(currentWord.meaning.replace("|", "<br>")));
        tvPhonetic.setText(currentWord.phonetic);

        Button btAddWord = rootView.findViewById(R.id.btAddword);
        btAddWord.setText(unit._id==-100 ? "移出单词本" : "加入单词本");
        Drawable drawable = unit._id==-100 ? getResources().getDrawable(R.drawable.ic_remove_word) :
            getResources().getDrawable(R.drawable.ic_add_word);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAddWord.setCompoundDrawables(null, drawable, null, null);
        btAddWord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Only words with a positive id are sent. The answer comes back through
                // onRequestResult as type 72 and is matched by requestTag.
                if(currentWord.id >0) {
                    requestTag = new HttpPostTask(activity).addWord(String.valueOf(72)
                        , "0", String.valueOf(currentWord.id), String.valueOf(unit._id), String.valueOf(MainApp.adManager.bookId));
                }
            }
        });

        if(unit._id==-100) {
// 单词本内不需要显示分数！只有移除功能
            llStar.setVisibility(View.GONE);
            llHisScore.setVisibility(View.GONE);
            tvWordfrom.setVisibility(View.INVISIBLE);
        }
        else {
            llStar.setVisibility(View.VISIBLE);
            tvWordfrom.setVisibility(View.GONE);

// 显示本人最高分
            if(currentWord.writescore5>0) {
                // The best score is stored at ten times the displayed value, so writescore 856
                // shows "85.6". The line appears only once writescore5 is above 0.
                String strScore = new DecimalFormat("0.0").format(currentWord.writescore / 10f);
                String sTip = String.format(Locale.CHINESE, "本人最高得分：%s", strScore);
                tvMyScore.setText(sTip);
                llHisScore.setVisibility(View.VISIBLE);
            }
            else {
                llHisScore.setVisibility(View.GONE);
            }
            
            // Besides the unit totals, updateStats sets the three star icons for the current word.
            updateStats();
        }

// audio
        String sAudioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentWord.audioFile;

        // An audio icon is enabled, tagged with its file path and given a click listener only when
        // the file exists, is a regular file and is not empty. The tag is the path that
        // AudioClickListener plays.
        boolean audioOK = false;

        File af = new File(sAudioPath);
        if(af.exists() && af.isFile() && af.length()>0) {
            ivAudio0.setTag(sAudioPath);

            audioOK = true;

            ivAudio0.setImageLevel(1);
            ivAudio0.setOnClickListener(audioListener);
        }
        else {
            ivAudio0.setImageLevel(0);
        }

        ivAudio0.setEnabled(audioOK);

        // Same check for the alternate recording, which drives the second icon.
        sAudioPath = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + currentWord.audioFileAlt;

        audioOK = false;

        af = new File(sAudioPath);
        if(af.exists() && af.isFile() && af.length()>0) {
            ivAudio1.setTag(sAudioPath);

            audioOK = true;

            ivAudio1.setImageLevel(1);
            ivAudio1.setOnClickListener(audioListener);
        }
        else {
            ivAudio1.setImageLevel(0);
        }

        ivAudio1.setEnabled(audioOK);

// 盾牌、得分初始隐藏
        llShield.setVisibility(View.INVISIBLE);
        // The score panel and shields stay hidden until grade fills and shows them.
        llScore.setVisibility(View.INVISIBLE);

        ButtonTouchListener btnListener = new ButtonTouchListener();

        Button btnClear = rootView.findViewById(R.id.btClear);
        Button btnDel = rootView.findViewById(R.id.btDel);
        Button btnOK = rootView.findViewById(R.id.btOK);

        // ButtonTouchListener picks its action by this button text, so a change here must match
        // the strings in its switch.
        btnClear.setText("清空");
        btnOK.setText("确定");
        btnDel.setText("删除");

        btnClear.setOnTouchListener(btnListener);
        btnDel.setOnTouchListener(btnListener);
        btnOK.setOnTouchListener(btnListener);

// 3秒显示
        peekText = rootView.findViewById(R.id.tvSpy);
        // The timer's interval equals its length, so only onFinish matters: it puts the peek label
        // back 3 seconds after a peek.
        peekText.setOnClickListener(new PeekListener());
        peekTimer = new PeekTimer(3000, 3000);
    }

    public void updateStats()
    {
// 页判改后，统计均分，刷新面板成绩
        if(unit._id < 0) return;
        
        // Recomputes the unit totals from every word's scores. Negative unit ids, which include
        // the word book's -100, return before this, so neither the totals nor the stars change for
        // them.
        int donecount = 0, err = 0, rightcount = 0;
        double scoreread = 0, scorewrite = 0, scoreexer = 0;

        int i;
        BookData word;

        for (i = 0; i < unit.m_wordlist.size(); i ++) {

            word = (BookData) unit.m_wordlist.get(i);

// 熟词：朗读、拼写均大于2，练习无（-1）或大于2
            if(word.readscore5 >2 && word.writescore5 >2
                && (word.ex1score == -1 || word.ex1score5 >2)
                && (word.ex2score == -1 || word.ex2score5 >2)) donecount ++;

            // A raw score of -1 means the item does not exist, so only positive scores go into the
            // sums; a word that counts as mastered above may still add nothing here.
            if (word.readscore >0) scoreread += word.readscore;
            if (word.writescore >0) scorewrite += word.writescore;
            if (word.ex1score >0) scoreexer += word.ex1score;
            if (word.ex2score >0) scoreexer += word.ex2score;

// 各项达标个数
            if(word.readscore5 >2) rightcount ++;
            // rightcount counts items rather than words, so one word can add up to 4 (read, write
            // and two exercises).
            if(word.writescore5 >2) rightcount ++;
            if(word.ex1score5 >2) rightcount ++;
            if(word.ex2score5 >2) rightcount ++;

// 错词算各项已做但未达标
            if(word.readscore >=0 && word.readscore5<3) err++;
            // An item counts as wrong when it has a score of 0 or more but fewer than 3 stars; a
            // missing item (-1) is never counted.
            if(word.writescore >=0 && word.writescore5<3) err++;
            if(word.ex1score >=0 && word.ex1score5<3) err++;
            if(word.ex2score >=0 && word.ex2score5<3) err++;
        }

        unit.donecount = donecount;
        if(unit.wordcount > 0) {
// 转成10分制
            unit.readscore = (int)(scoreread / unit.wordcount / 10);
            // Sum divided by word count, then by 10, truncated: writescore sums of 1700 over 2
            // words give 850 / 10 = 85.
            unit.writescore = (int)(scorewrite / unit.wordcount / 10);
        }
        else {
            unit.readscore = 0;
            unit.writescore = 0;
        }
        
        // Each word carries one read item and one write item, so exercises = questions minus twice
        // the words. Example: 30 questions over 10 words leaves 10 exercises; with none, usescore
        // is 0.
        int exerCount = unit.m_questionCount - unit.wordcount * 2;
        unit.usescore = exerCount > 0 ? (int)(scoreexer / exerCount / 10) : 0; // 10分制
        unit.wordwrongcount = err;
        
        // Percentage of all question items that reached 3 stars, with one decimal, for example 15
        // of 40 gives "37.5%".
        unit.wordrightrate = new DecimalFormat("0.0").format(rightcount * 100.0 / unit.m_questionCount) + "%";

        if(currentWord.readscore5>2) star1.setImageResource(R.drawable.ic_star_on);
        else star1.setImageResource(R.drawable.ic_star_off);
        if(currentWord.writescore5>2) star2.setImageResource(R.drawable.ic_star_on);
        else star2.setImageResource(R.drawable.ic_star_off);

// 无练习时看朗读、拼写；有练习时看已做练习是否达标
        if(currentWord.ex1score5 == -1 && currentWord.ex2score5 == -1) {
            // With no exercises, the third star needs both read and write at 3 or more. With
            // exercises, it needs every exercise that has a score of 0 or more to be at 3 or more,
            // and unscored ones (-1) are ignored.
            if(currentWord.readscore5 <3 || currentWord.writescore5 <3) {
                star3.setImageResource(R.drawable.ic_star_off);
                return;
            }
        }
        else {
            if(currentWord.ex1score5 >=0 && currentWord.ex1score5 <3) {
                star3.setImageResource(R.drawable.ic_star_off);
                return;
            }
            if(currentWord.ex2score5 >=0 && currentWord.ex2score5 <3) {
                star3.setImageResource(R.drawable.ic_star_off);
                return;
            }
        }
        star3.setImageResource(R.drawable.ic_star_on);
    }

    public ImageView star1, star2, star3;
    
// 判改
    public static void grade(WordWrite act)
    {
// 判每个字母，对的绿色，错的红色

        if(act.submitted) return;

        // A static method taking the fragment, called from the OK button and from each next-button
        // action. It returns at once when the answer is already graded or untouched, and otherwise
        // marks it graded straight away.
        act.submitted = true; // 不能重复提交

        int c1 = 0, c2 = 0, s4;

        final String given = act.currentWord.word;
        final String sInput = act.wordText.getText().toString();
        final StringBuilder sBuild = new StringBuilder();

        SpannableString sComment = new SpannableString(sInput);
        String strQuesChar;

        String sInputChar;
        ForegroundColorSpan spanColor;

        for(int i=0; i<given.length(); i++)
        {
            c1++;
            strQuesChar = given.substring(i, i+1);
            // The typed letter for word position i sits at index i*2 of the display string. An
            // unfilled "_" never matches, so blanks count as wrong.
            sInputChar = sInput.substring(i*2, i*2+1);

            sBuild.append(sInputChar);

// 按字母对错分开判断
            if(strQuesChar.toLowerCase().equals(sInputChar.toLowerCase()))
            {
                // The match ignores case. Each span covers the letter and the space after it, so
                // "caX" colours "c " and "a " green and "X " red.
                c2++;
                spanColor = new ForegroundColorSpan(Color.GREEN);
            }
            else
                spanColor = new ForegroundColorSpan(Color.RED);

            sComment.setSpan(spanColor, i*2, i*2+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        act.wordText.setText(sComment);

        // c2/c1 is the fraction of letters that match. A word of zero length gives 0 instead of
        // dividing by zero.
        double dScore = c1 > 0 ? (double)c2 / c1 : 0;

// 按操作次数折算得分
        if(act.moveCount >0)
            dScore = dScore * 100 * act.currentWord.word.length() / act.moveCount;

        int nShield = CommonUtils.scoreToStars(dScore);
        String sRemark = CommonUtils.getScoreComment(dScore);

        s4 = nShield;

        // US symbols keep "." as the decimal mark, so the Double.parseDouble calls below can read
        // strScore back.
        String strScore = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dScore);
        String sTip = String.format(Locale.CHINESE, "得分：%s", strScore);
        act.tvScore.setText(sTip);

        act.tvComment.setText(sRemark);

        // Only a rounded score above the stored best, compared at ten times the value, replaces
        // writescore and writescore5. A lower or equal score is shown but not kept.
        double dNew = Double.parseDouble(strScore) * 10;
        if(dNew > act.currentWord.writescore)
        {
            act.currentWord.writescore = (int)(Double.parseDouble(strScore) * 10);
            act.currentWord.writescore5 = s4;

// 单元有效时保存成绩
            if(act.unit._id>=0)
            {
                // The posted fields are: question count, word id, item count (exercises plus read
                // and write), then the four raw scores. The post happens only for units with an id
                // of 0 or more.
                String[] sArg = new String[8];
                sArg[0] = String.valueOf(act.unit.m_questionCount);
                sArg[1] = String.valueOf(act.currentWord.id);
                sArg[2] = String.valueOf((act.currentWord.exercise == null ? 0 : act.currentWord.exercise.size()) + 2); // 含朗读、拼写和若干练习
                sArg[3] = String.valueOf(act.currentWord.readscore);
                sArg[4] = String.valueOf(act.currentWord.writescore);
                sArg[5] = String.valueOf(act.currentWord.ex1score);
                sArg[6] = String.valueOf(act.currentWord.ex2score);
                new HttpPostTask(act.activity).submitWord(String.valueOf(111), sArg[0], sArg[1], sArg[2], sArg[3], sArg[4], sArg[5], sArg[6]);
            }

            // Recomputes the unit totals and stars, since this word's write score has just
            // changed.
            act.updateStats();
        }

        // Shows the kept best, which may be higher than the score just shown.
        strScore = new DecimalFormat("0.0").format(act.currentWord.writescore / 10f);
        sTip = String.format(Locale.CHINESE, "本人最高得分：%s", strScore);
        act.tvMyScore.setText(sTip);
        act.llHisScore.setVisibility(View.VISIBLE);

        // Fills as many of the five shields as nShield, from left to right, and shows the rest
        // empty.
        if(nShield >= 1) act.ivShield1.setImageResource(R.drawable.ic_shield_full_d);
        else act.ivShield1.setImageResource(R.drawable.ic_shield_full_u);
        if(nShield >= 2) act.ivShield2.setImageResource(R.drawable.ic_shield_full_d);
        else act.ivShield2.setImageResource(R.drawable.ic_shield_full_u);
        if(nShield >= 3) act.ivShield3.setImageResource(R.drawable.ic_shield_full_d);
        else act.ivShield3.setImageResource(R.drawable.ic_shield_full_u);
        if(nShield >= 4) act.ivShield4.setImageResource(R.drawable.ic_shield_full_d);
        else act.ivShield4.setImageResource(R.drawable.ic_shield_full_u);
        if(nShield >= 5) act.ivShield5.setImageResource(R.drawable.ic_shield_full_d);
        else act.ivShield5.setImageResource(R.drawable.ic_shield_full_u);

        act.llScore.setVisibility(View.VISIBLE);
        act.llShield.setVisibility(View.VISIBLE);

// 重置操作计数
        act.moveCount = 0;
    }

    @Override
    public void onRequestResult(int type, String tag, JSONArray result, String actMsg)
    {
        // Reacts only to add/remove-word results (type 72) carrying the tag of this fragment's own
        // request.
        if(type == 72)
        {
            if(!tag.equals(requestTag)) return;
            
            String sAct = unit._id==-100?"移出":"添加";
            String strWordNo = currentWord.word;

            String sMsg = actMsg.equals("OK") ? sAct + "单词“" + strWordNo + "”成功。" : 
                "未能正确" + sAct + "单词“" + strWordNo + "，请稍后再试。";

            // A success flags adManager.wordListChanged, and the message wording depends on
            // whether this unit is the word book.
            if(actMsg.equals("OK")) { MainApp.adManager.wordListChanged = true; }
            
            Toast.makeText(activity, sMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops and releases the player and sets it to null, so a late tap in AudioClickListener
        // sees null and returns. The pending peek timer is cancelled too.
        if(player !=null) {
            if(player.isPlaying()) player.stop();
            player.release();
            player = null;
        }

        if(peekTimer !=null) peekTimer.cancel();
    }

    public class ButtonTouchListener implements View.OnTouchListener
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // The pressed background appears on DOWN; UP and CANCEL both restore it, but only UP
            // runs an action.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundResource(R.drawable.gradual_yellow_d);
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundResource(R.drawable.gradual_yellow);
                if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;

                // The action is chosen by the button's label, which onViewCreated sets to "清空",
                // "删除" and "确定".
                switch (((Button)view).getText().toString())
                {
                    case "清空":
                        activity.playClick();

                        // Clearing also clears submitted, so the next OK grades again, and resets
                        // moveCount to 0.
                        submitted = false;
                        moveCount = 0;
                        wordText.setText(blankText);
                        break;
                    case "删除":
                    {
                        activity.playClick();

                        submitted = false;
                        // A delete counts as a move and clears submitted.
                        moveCount ++;

                        String sInput = wordText.getText().toString();
                        // bi is the first blank. When bi is 2 or more, the letter two characters
                        // before it, the last one filled, becomes a blank again: "c a _ " turns
                        // into "c _ _ ".
                        int bi = sInput.indexOf("_ ");

                        String strNew = "";

                        // bi is -1 when every slot is filled, and then the last letter is blanked:
                        // "c a t " becomes "c a _ ". bi is 0 when nothing is filled, and the same
                        // branch returns the blank template unchanged.
                        if(bi>=2)
                        {
                            strNew = sInput.substring(0, bi-2) + "_ " + sInput.substring(bi);
                        }
                        else
                        {
// 已无空位，则删除最后一个字母
                            strNew = sInput.substring(0, sInput.length() - 2) + "_ ";
                        }

                        wordText.setText(strNew);

                        break;
                    }
                    case "确定":
                        activity.playClick();
                        // grade is a no-op when nothing changed since the last grade, so repeated
                        // OK taps do not grade again.
                        grade(WordWrite.this);
                        break;
                }
            }

            return true;
        }
    }

    public class LetterTouchListener implements View.OnTouchListener
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundResource(R.drawable.gradual_blue_d);
            }
            else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cleared on CANCEL as well as UP, before the CANCEL return below.
                submitted = false;

                view.setBackgroundResource(R.drawable.gradual_blue);
                if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;

// 填入第一个空格处
                String sInput = wordText.getText().toString();
                // Replaces only the underscore at bi and keeps its space, so tapping "b" on "_ _ "
                // gives "b _ ".
                int bi = sInput.indexOf("_ ");

                if(bi > -1)
                {
                    activity.playClick();

                    String strLetter = ((TextView)view).getText().toString();

                    moveCount ++;
                    String strNew = sInput.substring(0, bi) + strLetter + sInput.substring(bi + 1);
                    wordText.setText(strNew);
                }
                else // 已填满
                {
                    // When the word is full the tap plays the wrong sound and does not count as a
                    // move.
                    activity.playWrong();
                }
            }

            return true;
        }
    }

    /**
     * 播放单词音频
     */
    public class AudioClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Ignores taps after the player is released and while a clip is already playing.
            if(player == null) return;

            if(player.isPlaying()) return;

            String sAudioPath = (String)view.getTag();

            if(sAudioPath == null) return;

            // reset, setDataSource and prepare run in this order, and prepare blocks until it is
            // ready. A failure leaves the clip unplayed and audioViewId unchanged.
            player.reset();
            try {
                player.setDataSource(sAudioPath);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            player.start();

            // Records which icon started the clip, so the completion callback restores that icon's
            // image.
            audioViewId = view.getId();
        }
    }

    public class MenuClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(wordList ==null) return;

            activity.playClick();

            // Starts a ReadAloudTask for the activity; nothing here depends on its result.
            new ReadAloudTask(activity).start();
        }
    }

    public class NavClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(view == preButton)
            {
                activity.playClick();

                // The index never goes below 0. The page is then rebuilt from the changed index:
                // this spelling page in mode 2, the word main page otherwise.
                if(unit.StudyingIndex >0) unit.StudyingIndex --;
                
                activity.navController.navigate(MainApp.settings.mode==2 ? R.id.id_wordwrite : R.id.id_wordmain);
            }
            else if(view == nextButton)
            {
                activity.playClick();

                switch (nextButton.getText().toString())
                {
                    case "下一个":
                        // Grades first; an untouched or already graded answer records nothing, and
                        // then the index moves on.
                        grade(WordWrite.this);
                        
                        unit.StudyingIndex ++;
                        
                        activity.navController.navigate(MainApp.settings.mode==2 ? R.id.id_wordwrite : R.id.id_wordmain);
                        break;

                    case "继续":
                        // Starts the word's exercises at index 0 and opens the page for the first
                        // exercise's qtype. Only types 1 and 2 navigate; any other type stays on
                        // this page.
                        grade(WordWrite.this);
                        
                        if(currentWord.exercise.size() >0) {
                            currentWord.curexer_index = 0;

                            switch (currentWord.exercise.get(0).qtype) {
                                case 1:
                                    activity.navController.navigate(R.id.id_wordexercise1);
                                    break;
                                case 2:
                                    activity.navController.navigate(R.id.id_wordexercise2);
                                    break;
                            }
                        }
                        break;

                    case "结束":
                        grade(WordWrite.this);
                        
                        // The word book returns to its list, and every other unit goes to the
                        // finish page.
                        activity.navController.navigate(unit._id==-100 ? R.id.id_wordbook : R.id.id_wordfinish);
                        break;
                }
            }
        }
    }

    public class PeekListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
// 偷看计入操作次数，降低得分
            if(!peekText.getText().equals("点此偷看")) return;

            // A peek is allowed only while the label shows the prompt; it counts as a move, so it
            // lowers the score like an extra tap.
            moveCount ++;

            peekText.setText(currentWord.word);
            // Cancelling before starting restarts the full 3 seconds for each peek.
            peekTimer.cancel();
            peekTimer.start();
        }
    }

    public class PeekTimer extends CountDownTimer
    {
        public PeekTimer(long millisInFuture, long countDownInterval) { super(millisInFuture, countDownInterval); }
        @Override
        public void onTick(long l) { }
        @Override
        public void onFinish() {
            // The timer can fire after the view or activity is gone, so it checks both before it
            // restores the peek label.
            if(WordWrite.this.getView() == null) return;
            if(getActivity() ==null || peekText ==null) return;
            peekText.setText("点此偷看");
        }
    }
}
