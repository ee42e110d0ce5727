/*
 * Shows one picture-choice exercise for the current word of the current unit: the question text
 * and audio, option images laid out two per row, a hint, an add-to-word-book button and buttons to
 * move on. onViewCreated reads the word at unit.StudyingIndex and its exercise at curexer_index,
 * builds the views, refreshes the stars and tries to play the audio once. Each touch on an option
 * marks it right or wrong, marks the key answer, and scores the exercise. When the star value
 * improves, the touch stores the score on the word, uploads it and recomputes the unit statistics
 * in refreshStats. The Next button scores again from the same shared counters (attemptCount,
 * wrongCount, selectedIndex). Then, going by its label, it opens the next word, the word's next
 * exercise or the finish page.
 */
package com.nordetor.mjxqyy.columns.word;

import app.core.base.common.BaseFragment;
import app.core.base.common.RequestSender;
import app.core.base.utils.image.BitmapHelper;
import app.shared.util.helper.PathBuilder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.nordetor.mjxqyy.userdata.ExerData;
import com.nordetor.mjxqyy.userdata.WordData;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * State lives in public fields that the inner listener classes read and update; onViewCreated
 * resets the counters and rebuilds the views each time the view is created.
 */
public class WordExercise2 extends BaseFragment {

    /**
     * Captured once when the fragment object is built, so a later change to m_CurrentUnit does not
     * reach this instance; wordList is the same list as unit.m_wordlist, which refreshStats reads
     * directly.
     */
    public final BookInfo.UnitInfo unit = MainApp.bookInfo.m_CurrentUnit;
    public final ArrayList<WordData> wordList = unit.m_wordlist;
    public WordData curword;                //当前单词
    public ExerData curexer;                //当前练习
    public TextView tipsView;
    public Button prevButton, nextButton;
    public ImageView audioView, star1View, star2View, star3View;
    public LinearLayout questionLayout;     //选项图片的容器
    public MediaPlayer mediaPlayer;
    /**
     * Set in onViewCreated to the book's img folder ending with a slash, so the option file names
     * in itempath are appended to it directly.
     */
    public String imgpath;                  //选项图片路径
    /**
     * Option image file names; an option's index here equals the tag of its ImageView and is the
     * value compared with the answer index.
     */
    public String[] itempath;
    /**
     * Overwritten on each add-word tap, so onResponse only reports the reply to the latest
     * request.
     */
    public String addrequestid;            //发送出去的加入单词本的requestid

    /**
     * attemptCount counts answer touches and hint uses, wrongCount counts wrong touches and hint
     * uses, and their ratio gives the 40-point part of the score; selectedIndex stays -1 until an
     * option is touched, which the Next button checks.
     */
    public int attemptCount, wrongCount, selectedIndex;        //作答、错答次数，选中的题目
    public HintTimer hintTimer;

    /**
     * Used only for its onFinish, after a 3000 ms countdown with one 3000 ms tick: it is created
     * in onViewCreated but started only by a hint tap, and on finishing it restores the 点击提示 label
     * that TipClickListener requires before showing the hint again.
     */
    public class HintTimer extends CountDownTimer {
        public HintTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {}

        @SuppressLint("SetTextI18n")
        @Override
        public void onFinish() {
            // The countdown can end after the fragment is destroyed or detached; returning early
            // then leaves the old view untouched.
            if (destroyed || getActivity() == null) return;
            tipsView.setText("点击提示");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "WordExercise2";
        return inflater.inflate(R.layout.fragment_wordexercise2, container, false);
    }

    //加入单词本请求的回调函数
    @Override
    public void onResponse(int action, String requestid, JSONArray jsonarray, String verifycode, byte[] imgdata) {
        // 72 is the same action value the add-word button passes as the first argument of
        // addWordToBook; replies carrying any other request id, such as one for an earlier tap,
        // are ignored.
        if (action == 72) {
            if (!requestid.equals(addrequestid)) return;
            String msg;
            // Only a verify code of exactly OK counts as success and sets m_wordbookrefresh on the
            // shared book info; any other code shows the retry message.
            if (verifycode.equals("OK")) {
                MainApp.bookInfo.m_wordbookrefresh = true;
                msg = "添加" + "单词“" + curword.worden + "”成功。";
            } else {
                msg = "未能正确" + "添加" + "单词“" + curword.worden + "，请稍后再试。";
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    //统计单元的成绩，并刷新当前单词的星星
    public void refreshStats() {
        // A negative unit id skips both the unit statistics and the star update for the current
        // word.
        if (unit._id < 0) return;

        int wordwrongcount = 0, donecount = 0;
        double readsum = 0, writesum = 0, usesum = 0;
        int rightcnt = 0;
        // One pass over every word gathers the done count, score sums and right and wrong counts;
        // only positive scores are summed, and the sums are later divided by 10 to match the
        // times-ten storage this class uses for ex1score and ex2score.
        for (int i = 0; i < unit.m_wordlist.size(); i++) {
            // For each of read, write, ex1 and ex2, a star value (the *5 fields) above 2 adds one
            // right answer, and an attempted item (score 0 or more) whose star value is below 3
            // adds one wrong answer; an item at -1 adds neither.
            WordData wd = unit.m_wordlist.get(i);
            //记录完成的单词数目
            boolean done = (wd.readscore > 2 && wd.writescore > 2);
            // A word is done when read and write scores are above 2 and each exercise score is
            // either -1 or above 2; e.g. read 800, write 900, ex1 -1 and ex2 0 is not done because
            // ex2 is 0.
            if (done) {
                if (wd.ex1score != -1 && wd.ex1score <= 2) {
                    done = false;
                } else if (wd.ex2score != -1 && wd.ex2score <= 2) {
                    done = false;
                }
            }
            if (done) donecount += 1;
            //计算平均朗读、听写和使用分数
            if (wd.readscore > 0) readsum += wd.readscore;
            if (wd.writescore > 0) writesum += wd.writescore;
            if (wd.ex1score > 0) usesum += wd.ex1score;
            if (wd.ex2score > 0) usesum += wd.ex2score;
            //记录正确率
            if (wd.readscore5 > 2) rightcnt++;
            if (wd.writescore5 > 2) rightcnt++;
            if (wd.ex1score5 > 2) rightcnt++;
            if (wd.ex2score5 > 2) rightcnt++;
            //记录错题数目
            if (wd.readscore >= 0 && wd.readscore5 < 3) wordwrongcount++;
            if (wd.writescore >= 0 && wd.writescore5 < 3) wordwrongcount++;
            if (wd.ex1score >= 0 && wd.ex1score5 < 3) wordwrongcount++;
            if (wd.ex2score >= 0 && wd.ex2score5 < 3) wordwrongcount++;
        }
        unit.donecount = donecount;
        //计算平均分，不四舍五入
        int iReadAvg = 0, iWriteAvg = 0, iUseAvg = 0;
        // The int cast truncates: with wordcount 2 and read scores 900 and 750, 1650 / 2 / 10 =
        // 82.5 is stored as 82; a wordcount of 0 leaves both averages at 0.
        if (unit.wordcount > 0) {
            iReadAvg = (int) (readsum / unit.wordcount / 10);
            iWriteAvg = (int) (writesum / unit.wordcount / 10);
        }
        // Questions beyond two per word count as use questions; e.g. 10 questions for 4 words
        // leaves 2, so exercise sums of 1800 give 1800 / 2 / 10 = 90; with no extra questions the
        // use average stays 0.
        if (unit.m_questionCount > unit.wordcount * 2) {
            int usecount = unit.m_questionCount - unit.wordcount * 2;
            iUseAvg = (int)(usesum / usecount / 10);
        }
        unit.readscore = iReadAvg;
        unit.writescore = iWriteAvg;
        unit.usescore = iUseAvg;
        //记录错误个数
        unit.wordwrongcount = wordwrongcount;
        //记录正确率：正确个数除以总的习题个数
        DecimalFormat df = new DecimalFormat("0.0");
        // Right rate over all questions, with one decimal place; e.g. 5 right out of 8 questions
        // gives 62.5%.
        String strRate = df.format(rightcnt * 100.0 / unit.m_questionCount) + "%";
        unit.wordrightrate = strRate;

        //更新当前单词的星星得分
        if (curword.readscore5 >= 3) {
            star1View.setImageResource(R.drawable.ic_star_on);
        } else {
            star1View.setImageResource(R.drawable.ic_star_off);;
        }
        if (curword.writescore5 >= 3) {
            star2View.setImageResource(R.drawable.ic_star_on);
        } else {
            star2View.setImageResource(R.drawable.ic_star_off);
        }

        //如果朗读、听写和使用都做的话，需要同时做对才行，否则仅朗读、听写做对即可
        boolean bright = true;
        // Stars 1 and 2 above light when the read and write star values reach 3. Star 3 works this
        // way: when neither exercise has been attempted (both -1), it needs read and write at 3 or
        // more. Otherwise only the exercise star values decide, and any attempted one below 3
        // turns it off. E.g. ex1 4 and ex2 -1 lights it whatever the read score.
        if (curword.ex1score5 == -1 && curword.ex2score5 == -1) {
            if (curword.readscore5 < 3 || curword.writescore5 < 3) {
                bright = false;
            }
        } else if (curword.ex1score5 >= 0 && curword.ex1score5 < 3) {
            bright = false;
        } else if (curword.ex2score5 >= 0 && curword.ex2score5 < 3) {
            bright = false;
        }
        if (bright) {
            star3View.setImageResource(R.drawable.ic_star_on);
        } else {
            star3View.setImageResource(R.drawable.ic_star_off);
        }
    }

    //上传测试结果给平台
    public void uploadResult() {
        // Same rule as refreshStats: units with an id below zero are never uploaded.
        if (unit._id < 0) return;

        //Step 1: 设置参数
        String unitid = String.valueOf(unit._id);
        String wordid = String.valueOf(curword.wordid);
        // times is the word's exercise count plus two, e.g. 4 for a word with two exercises.
        String times = String.valueOf(curword.exercise.size() + 2);
        String readscore = String.valueOf(curword.readscore);
        String writescore = String.valueOf(curword.writescore);
        String ex1score = String.valueOf(curword.ex1score);
        String ex2score = String.valueOf(curword.ex2score);
        //Step 2: 发送给远端服务器
        RequestSender req = new RequestSender(activity);
        // All four stored scores are sent, so an upload after one exercise also repeats the word's
        // read, write and other exercise scores.
        req.uploadWordScore("111", unitid, wordid, times, readscore, writescore, ex1score, ex2score);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and timer are recreated in onViewCreated and released here; nulling the
        // player makes AudioClickListener skip playback for any later click.
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (hintTimer != null) hintTimer.cancel();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleText(MainApp.bookInfo.m_BookName, MainApp.bookInfo.m_GradeSem);

        //***********************************************************************************
        //Step 1: 判断当前学习信息是否有效
        //***********************************************************************************
        boolean invalid = true;
        // An index past the end of the list, or a word without exercises, sends the user back to
        // the word main page before any view is set up; the view fields then stay unset for this
        // instance.
        if (unit.StudyingIndex < wordList.size()) {
            curword = wordList.get(unit.StudyingIndex);
            if (curword != null && curword.exercise != null) {
                invalid = false;
            }
        }
        if (invalid) {
            activity.navController.navigate(R.id.id_wordmain);
            return;
        }

        //***********************************************************************************
        //Step 1: 初始化UI组件显示
        //***********************************************************************************
        activity.setTitleText(unit.unitname, curword.worden);
        // Step 2: 初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
        // Prepared sets the audio icon to level 0; completion resets it through resetAudioIcon,
        // but not once the fragment is destroyed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioView.setImageLevel(0);			//设置播放图标
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (destroyed) return;
                if (audioView != null) resetAudioIcon(audioView);
            }
        });

        //初始化控件
        TextView title = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        star1View = rootView.findViewById(R.id.ivStar1);
        star2View = rootView.findViewById(R.id.ivStar2);
        star3View = rootView.findViewById(R.id.ivStar3);

        // Counters start fresh on each display of this exercise, so touches from an earlier visit
        // do not affect the score.
        attemptCount = wrongCount = 0;
        selectedIndex = -1;
        imgpath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID + "/img/";

        //返回按钮回调函数
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playClickSound();
                // Back always opens the first exercise page, whatever the index of the current
                // exercise.
                activity.navController.navigate(R.id.id_wordexercise1);
            }
        });
        //隐藏掉菜单键
        rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);
        //更新标题
        int size = wordList.size();
        // Shows the 1-based word position, e.g. index 2 in a list of 5 gives 3/5.
        String strTitle = String.format(Locale.CHINESE, "运用练习 %d/%d",
                unit.StudyingIndex + 1, size);
        title.setText(strTitle);
        //初始化“上一个”按钮的可见性
        if (unit.StudyingIndex == 0) prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);
        //初始化“下一个”按钮的标题
        if (curword.curexer_index < curword.exercise.size() - 1) {
            // 继续 is chosen while this word has more exercises, else 结束 on the last word, else 下一个;
            // NavigationClickListener acts on this label, so exercise 0 of 2 gives 继续 even on the
            // last word.
            nextButton.setText("继续");
        } else if (unit.StudyingIndex == size - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("下一个");
        }
        // Step 2: 初始化试题的属性编号及标题
        curexer = curword.exercise.get(curword.curexer_index);
        // Step 3: 初始化单词的音频
        String audiopath = curexer.media;
        AudioClickListener mClick = new AudioClickListener();
        audioView = rootView.findViewById(R.id.ivAudio);
        String fullpath = MainApp.dataDir + "/book" + MainApp.bookInfo.m_BookID +
                "/audio/" + audiopath;
        File file = new File(fullpath);
        // Only an existing, non-empty file gets its path stored as the tag and the click listener;
        // without a stored path AudioClickListener returns at once, so the automatic play at the
        // end of onViewCreated does nothing.
        if (file.exists() && file.isFile() && file.length() > 0) {
            audioView.setTag(fullpath);
            audioView.setImageLevel(1);
            audioView.setOnClickListener(mClick);
        } else {
            audioView.setImageLevel(0);
        }

        //初始化问题的文本、播报部分
        TextView question = rootView.findViewById(R.id.tvQuestion);
        String qstr = curexer.question;
        if (qstr == null) qstr = "";
        // The part before the first '^' is shown and the part after it is the hint, e.g. "red
        // apple^It is a fruit" shows "red apple"; without '^' the whole string is shown.
        int qsep = qstr.indexOf('^');
        String text = (qsep >= 0) ? qstr.substring(0, qsep) : qstr;
        question.setText(text);
        // The question uses the same listener, which plays whatever path is stored in the clicked
        // view's tag.
        question.setOnClickListener(mClick);    //设置问题播报的回调函数
        //初始化问题的说明文本
        TextView instruction = rootView.findViewById(R.id.tvExerciseInfo);
        instruction.setText("请根据题干，选出正确的图片。");
        //初始化提示按钮的数据
        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new TipClickListener());
        //记录图片选项
        LinearLayout layout = null;
        questionLayout = rootView.findViewById(R.id.llQuestions);
        String itemstr = curexer.items;
        if (itemstr == null) itemstr = "";
        // Option file names are separated by CRLF, one per option.
        itempath = itemstr.split("\r\n");
        //TouchListener 对象：由系统自动销毁
        AnswerTouchListener ansTouch = new AnswerTouchListener();
        // Each even index starts a new horizontal row, so rows hold two options each; onTouch
        // relies on this when it computes pos = row * 2 + column.
        for (int i = 0; i < itempath.length; i++) {
            if (i % 2 == 0) {
                layout = new LinearLayout(activity);
                LinearLayout.LayoutParams params01 = PathBuilder.createRowParams(layout,0, Gravity.CENTER, -1, -2);
                params01.gravity = Gravity.CENTER;
                layout.setLayoutParams(params01);
                questionLayout.addView(layout);
            }
            ImageView ib = new ImageView(activity);
            LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
            params02.gravity = Gravity.CENTER;
            params02.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            ib.setLayoutParams(params02);
            ib.setBackgroundResource(R.drawable.gradual_bluefull);
            // A missing file shows the load-failure picture at the option size instead.
            File itemfile = new File(imgpath + itempath[i]);
            if (itemfile.exists()) {
                ib.setImageURI(Uri.fromFile(itemfile));
            } else {
                ib.setImageBitmap(BitmapHelper.decodeResource(
                        activity, R.drawable.img_load_failure,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp128),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
            }
            ib.setScaleType(ImageView.ScaleType.FIT_XY);
            ib.setOnTouchListener(ansTouch);
            // onTouch reads this tag back as the chosen option index.
            ib.setTag(i);
            layout.addView(ib);
        }

        //设置“加入单词本”按钮的属性
        Button addButton = rootView.findViewById(R.id.btAddword);
        addButton.setText("加入单词本");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_word);
        drawable.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, drawable, null, null);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Words with an id of 0 or less are not sent; the returned id is kept so the reply
                // can be matched in onResponse.
                if (curword.wordid > 0) {
                    RequestSender req = new RequestSender(activity);
                    addrequestid = req.addWordToBook(String.valueOf(72),
                            "0", String.valueOf(curword.wordid), String.valueOf(unit._id),
                            String.valueOf(MainApp.bookInfo.m_BookID));
                }
            }
        });

        //更新界面上单元、当前单词及运用的相关信息
        refreshStats();
        //设置按钮的回调函数
        NavigationClickListener buttclick = new NavigationClickListener();
        prevButton.setOnClickListener(buttclick);
        nextButton.setOnClickListener(buttclick);

        //初始化提示的计时器
        hintTimer = new HintTimer(3000, 3000);
        //自动播放音频
        mClick.onClick(audioView);
    }

    /**
     * A press shows the pressed background; a release or cancel counts as one answer and redraws
     * all options with their marks.
     */
    public class AnswerTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.gradual_bluefull_d);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                int pos;
                Bitmap mark = null, bmp;
                // A cancelled touch is counted and scored the same as a release.
                attemptCount++;
                pos = (int) v.getTag();
                selectedIndex = pos;
                v.setBackgroundResource(R.drawable.gradual_bluefull);
                ImageView imageView = (ImageView)v;
                // An option image that fails to decode is replaced by the load-failure picture.
                bmp = BitmapFactory.decodeFile(imgpath + itempath[selectedIndex]);
                if (bmp == null) {
                    bmp = BitmapHelper.decodeResource(
                            activity, R.drawable.img_load_failure,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp120),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false);
                }
                // The mark comes out about one sixth of the image width: wid2 reduces to imgWidth
                // / 6 and hei2 to imgHeight * wid1 / (hei1 * 6); e.g. with wid1 240, hei1 176 and
                // a 600 x 440 image, wid2 is 100 and hei2 is 2.5 * 40 = 100.
                int radix = 6, wid1, wid2, hei1, hei2;
                int imgWidth = bmp.getWidth(), imgHeight = bmp.getHeight();
                wid1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                hei1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                wid2 = (int)((imgWidth * 1.0 / wid1) * (wid1 * 1.0 / radix));
                hei2 = (int)((imgHeight * 1.0 / hei1) * (wid1 * 1.0 / radix));

                String str = curexer.answer;
                if (str == null) str = "";
                int asep = str.indexOf('^');
                // The correct index is the number before '^' in the answer; without '^' it is -1
                // and no option matches.
                String strAnswerIndex = (asep >= 0) ? str.substring(0, asep) : "-1";
                double score = 0;		//输入答案时的得分
                // A right choice gives 60 points and the right sound; a wrong one gives none and
                // adds to wrongCount before the score is finished below.
                if (Integer.parseInt(strAnswerIndex) == selectedIndex) {
                    activity.playRightSound();
                    mark = BitmapHelper.decodeResource(
                            activity, R.drawable.ic_right, wid2, hei2, false);
                    score += 60;
                } else {
                    activity.playWrongSound();
                    mark = BitmapHelper.decodeResource(
                            activity, R.drawable.ic_wrong, wid2, hei2, false);
                    wrongCount++;
                }
                // Adds 40 times the share of attempts that were not wrong; e.g. right on the first
                // touch: 60 + 40 * 1/1 = 100; one wrong, then right: 60 + 40 * 1/2 = 80; a wrong
                // touch after one hint: 0 + 40 * 0/2 = 0.
                score += (attemptCount - wrongCount) * 40.0/(double)attemptCount;
                int ex_index = curword.curexer_index;
                //更新单词得分
                int s5 = BitmapHelper.toStarScore(score);
                if (ex_index == 0) {        //第一个习题
                    if (s5 > curword.ex1score5) {
                        curword.ex1score5 = s5;
                        curword.ex1score = (int) Math.round(score * 10.0);
                        uploadResult();							//上传给服务器
                        refreshStats();							//刷新界面
                    }
                } else if (ex_index == 1) {	//第二个习题
                    if (s5 > curword.ex2score5) {
                        curword.ex2score5 = s5;
                        curword.ex2score = (int) Math.round(score * 10.0);
                        uploadResult();							//上传给服务器
                        refreshStats();							//刷新界面
                    }
                }

                //添加mark标记
                if (mark != null) {
                    // Canvas needs a mutable bitmap, so an immutable decoded one is copied first;
                    // the mark is drawn 4 px in from the top-left corner.
                    Canvas canvas = null;
                    if (!bmp.isMutable()) {
                        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    canvas = new Canvas(bmp);
                    Paint p = new Paint();
                    canvas.drawBitmap(mark, 4, 4, p);
                }
                imageView.setImageBitmap(bmp);

                // Redraws every option other than the chosen one: the correct option gets the
                // key-answer mark at about a quarter of its width, and the rest get their plain
                // image back, which clears marks left by earlier touches.
                LinearLayout llr = null;
                int count = questionLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    llr = (LinearLayout)questionLayout.getChildAt(i);
                    for (int j = 0; j < llr.getChildCount(); j++) {
                        // Same two-per-row layout as built in onViewCreated.
                        pos = i * 2 + j;
                        if (pos == selectedIndex) continue;
                        imageView = (ImageView)llr.getChildAt(j);
                        if (pos == Integer.parseInt(strAnswerIndex)) {
                            Bitmap bmp2 = BitmapFactory.decodeFile(imgpath + itempath[pos]);
                            if (bmp2 == null) {
                                bmp2 = BitmapHelper.decodeResource(
                                        activity, R.drawable.img_load_failure,
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp120),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false);
                            }
                            imgWidth = bmp2.getWidth();
                            imgHeight = bmp2.getHeight();
                            wid1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                            hei1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                            radix = 4;
                            wid2 = (int) ((imgWidth * 1.0 / wid1) * (wid1 * 1.0 / radix));
                            hei2 = (int) ((imgHeight * 1.0 / hei1) * (wid1 * 1.0 / radix));
                            mark = BitmapHelper.decodeResource(
                                    activity, R.drawable.ic_key_answer, wid2, hei2, false);
                            //在位图上面插入正确答案的标记图片
                            if (null != mark) {
                                if (!bmp2.isMutable()) {
                                    bmp2 = bmp2.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                Canvas canvas = new Canvas(bmp2);
                                Paint p = new Paint();
                                canvas.drawBitmap(mark, 0, 0, p);
                            }
                            imageView.setImageBitmap(bmp2);
                        } else {
                            File itemfile = new File(imgpath + itempath[pos]);
                            if (itemfile.exists()) {
                                imageView.setImageURI(Uri.fromFile(itemfile));
                            } else {
                                imageView.setImageBitmap(BitmapHelper.decodeResource(
                                        activity, R.drawable.img_load_failure,
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp120),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false));
                            }
                        }
                    }
                }
            }
            // Returning true consumes the press, so the view keeps receiving the gesture up to its
            // release or cancel.
            return true;
        }
    }

    /**
     * Plays the file path stored as the clicked view's tag; a null tag or a released player does
     * nothing, and a tap while playing is ignored instead of restarting.
     */
    public class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String path = (String) v.getTag();
            if (null == path) return;
            if (mediaPlayer != null) {
                //如果当前正在播放，则什么都不做，直接返回
                if (mediaPlayer.isPlaying()) return;
                //重置mediaPlayer，将其置于uninitialized状态
                mediaPlayer.reset();
                // prepare loads synchronously, so start runs on a ready player; on an IOException
                // the clip is skipped.
                try {
                    //设置数据源文件路径
                    mediaPlayer.setDataSource(path);
                    //同步加载音频
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start(); //调用mediaPlayer的start方法进行播放
            }
        }
    }

    public class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Previous moves one word back, not one exercise back, and always goes through the
            // word main page; at index 0 the index stays as it is.
            if (view == prevButton) {
                activity.playClickSound();
                if (unit.StudyingIndex > 0) unit.StudyingIndex -= 1;
                activity.navController.navigate(R.id.id_wordmain);
            } else if (view == nextButton) {
                //未选择任何选项
                if (selectedIndex == -1) {
                    activity.playWrongSound();
                    Toast.makeText(activity, "请选择正确选项。", Toast.LENGTH_LONG).show();
                    return;
                }
                activity.playClickSound();

                //统计当前习题得分
                String str = curexer.answer;
                // A null answer, or one without '^', yields -1, which never equals a selected index
                // of 0 or more, so the 60 points are not awarded.
                int nsep = (str != null) ? str.indexOf('^') : -1;
                int n = Integer.parseInt((nsep >= 0) ? str.substring(0, nsep) : "-1");
                double score = 0;
                if (n == selectedIndex) {
                    score += 60;
                }
                // The score is recomputed from the current counters with the last option touched,
                // and it is stored only when its star value beats the stored one; if nothing
                // changed since that touch, it gives the same score and stores nothing. The branch
                // below then follows the label set in onViewCreated.
                score += (attemptCount - wrongCount) * 40.0/attemptCount;
                int ex_index = curword.curexer_index;
                //更新单词得分
                int s5 = BitmapHelper.toStarScore(score);
                if (ex_index == 0) {        //第一个习题
                    if (s5 > curword.ex1score5) {
                        curword.ex1score5 = s5;
                        curword.ex1score = (int)Math.round(score * 10.0);
                        uploadResult();							//上传给服务器
                        refreshStats();							//刷新界面
                    }
                } else if (ex_index == 1) {	//第二个习题
                    if (s5 > curword.ex2score5) {
                        curword.ex2score5 = s5;
                        curword.ex2score = (int)Math.round(score * 10.0);
                        uploadResult();							//上传给服务器
                        refreshStats();							//刷新界面
                    }
                }

                //试题 "下一个"单词
                if (nextButton.getText().equals("下一个")) {
                    // Moves to the next word through the word main page.
                    unit.StudyingIndex += 1;
                    activity.navController.navigate(R.id.id_wordmain);
                    //试题 "继续"做当前单词的下一个习题
                } else if (nextButton.getText().equals("继续")) {
                    curword.curexer_index += 1;
                    // Type 1 opens the first exercise page and type 2 reopens this page for the
                    // next exercise; with any other type the index is already advanced but no
                    // navigation happens.
                    int nQuestionType = curword.exercise.get(curword.curexer_index).qtype;
                    if (nQuestionType == 1) {
                        activity.navController.navigate(R.id.id_wordexercise1);
                    } else if (nQuestionType == 2) {
                        activity.navController.navigate(R.id.id_wordexercise2);
                    }
                    //试题 "结束"当前练习，跳转到完成页面
                } else if (nextButton.getText().equals("结束")) {
                    activity.navController.navigate(R.id.id_wordfinish);
                }
            }
        }
    }

    /**
     * A hint is given only while the label reads 点击提示; each one counts as a wrong attempt,
     * lowering the 40-point part of the score, and the timer brings the label back after 3 s.
     */
    public class TipClickListener implements View.OnClickListener {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {
            if (tipsView.getText().equals("点击提示")) {
                attemptCount++;
                wrongCount++;

                String str = curexer.question;
                if (str == null) str = "";
                // The hint is the text after the first '^'; with no '^', indexOf gives -1, so the
                // whole question becomes the hint.
                String stip = str.substring(str.indexOf('^') + 1);
                tipsView.setText(stip);
                // Cancel then start restarts the 3 s countdown from this tap.
                hintTimer.cancel();
                hintTimer.start();
            }
        }
    }
}
