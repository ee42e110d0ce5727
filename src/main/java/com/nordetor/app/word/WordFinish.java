/*
 * Shows the end-of-unit summary for word study. It binds the unit the shared manager holds as
 * current, then fills in its title, right rate and wrong count, picks a pass or fail animation
 * from the summed read, write and use scores, and labels the two navigation buttons. Five static
 * methods each light one star column (star n in the read, write, use and total rows) against a
 * per-score threshold of 30, 50, 60, 80 or 90 and a total threshold three times as large. They
 * read the fragment's star fields, so they only work after onViewCreated has looked those views
 * up.
 */
package com.nordetor.app.word;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.view.GifView;

import java.util.ArrayList;

public class WordFinish extends BaseFragment {
    /**
     * Read once when the fragment is constructed, so later changes to the manager's current unit
     * do not rebind an existing instance; wordList is taken from it at the same moment.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.adManager.currentUnit;
    public final ArrayList wordList = this.unitInfo.m_wordlist;
    /**
     * Set back to 0 in onViewCreated just before a new timer is created, so each created view
     * begins with a zeroed counter.
     */
    public int counter = 0;
    public TaskCountDownTimer countdownTimer;
    public Button nextButton;
    public ImageView readStar1;
    public ImageView readStar2;
    public ImageView readStar3;
    public ImageView readStar4;
    public ImageView readStar5;
    public Button prevButton;
    public ImageView totalStar1;
    public ImageView totalStar2;
    public ImageView totalStar3;
    public ImageView totalStar4;
    public ImageView totalStar5;
    public ImageView useStar1;
    public ImageView useStar2;
    public ImageView useStar3;
    public ImageView useStar4;
    public ImageView useStar5;
    public ImageView writeStar1;
    public ImageView writeStar2;
    public ImageView writeStar3;
    public ImageView writeStar4;
    public ImageView writeStar5;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(unitInfo.unitname, "单词学习结束");

        // Wraps an out-of-range study position back to the first word: with 20 words an index of
        // 20 becomes 0, while 19 is left as it is.
        if (unitInfo.StudyingIndex >= this.wordList.size()) {
            unitInfo.StudyingIndex = 0;
        }
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvWorden = rootView.findViewById(R.id.tvWorden);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        TextView tvRightRate = rootView.findViewById(R.id.tvRightrate);
        TextView tvWrongCount = rootView.findViewById(R.id.tvWrongCount);

        readStar1 = rootView.findViewById(R.id.ivRead1);
        readStar2 = rootView.findViewById(R.id.ivRead2);
        readStar3 = rootView.findViewById(R.id.ivRead3);
        readStar4 = rootView.findViewById(R.id.ivRead4);
        readStar5 = rootView.findViewById(R.id.ivRead5);
        writeStar1 = rootView.findViewById(R.id.ivWrite1);
        writeStar2 = rootView.findViewById(R.id.ivWrite2);
        writeStar3 = rootView.findViewById(R.id.ivWrite3);
        writeStar4 = rootView.findViewById(R.id.ivWrite4);
        writeStar5 = rootView.findViewById(R.id.ivWrite5);
        useStar1 = rootView.findViewById(R.id.ivUse1);
        useStar2 = rootView.findViewById(R.id.ivUse2);
        useStar3 = rootView.findViewById(R.id.ivUse3);
        useStar4 = rootView.findViewById(R.id.ivUse4);
        useStar5 = rootView.findViewById(R.id.ivUse5);

        totalStar1 = rootView.findViewById(R.id.ivTotal1);
        totalStar2 = rootView.findViewById(R.id.ivTotal2);
        totalStar3 = rootView.findViewById(R.id.ivTotal3);
        totalStar4 = rootView.findViewById(R.id.ivTotal4);
        totalStar5 = rootView.findViewById(R.id.ivTotal5);

        GifView gifView = rootView.findViewById(R.id.ivPass);

        // Passing needs the three scores to sum strictly above 180, the same bar as the third
        // total star, so 60 + 60 + 60 = 180 still plays the fail animation.
        if ((unitInfo.readscore + unitInfo.writescore + unitInfo.usescore) > 180) {
            gifView.setMovieResource(R.drawable.animate_pass);
        } else {
            gifView.setMovieResource(R.drawable.animate_fail);
        }

        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new BackClickListener2(this));
        this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener(this));
        tvTitle.setText(unitInfo.fullName);

        tvWorden.setText("恭喜完成本单元！");
        tvRightRate.setText(unitInfo.wordrightrate);
        tvWrongCount.setText(String.valueOf(unitInfo.wordwrongcount));

        // Offer the next unit only when there is one after the current
        if (MainApp.adManager.chapters != null
                && MainApp.adManager.lineSpacing < MainApp.adManager.chapters.size() - 1) {
            // With 5 chapters, lineSpacing 0 to 3 gets the next-unit label and 4 falls to the home
            // label; only this branch forces the button visible, and the other keeps whatever
            // visibility the layout gives it.
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("下一单元");
        } else {
            nextButton.setText("返回首页");
        }

        prevButton.setVisibility(View.VISIBLE);
        prevButton.setText("选择单元");

        // One listener instance, holding this fragment, serves both buttons.
        WordFinishClickListener clickListener= new WordFinishClickListener(this);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // The counter is zeroed before the timer is built with this fragment and started, and the
        // timer is kept in a field so onDestroyView can cancel it.
        this.counter = 0;
        this.countdownTimer = new TaskCountDownTimer(this);
        this.countdownTimer.start();
    }




    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on every inflation, before the view is returned, so it is already in place when
        // onViewCreated runs.
        pageKey = "WordFinish";
        return inflater.inflate(R.layout.fragment_wordfinish, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onViewCreated assigned the timer;
        // cancelling keeps the timer started there from running on after the view is gone.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    // Lights the first star of each row whose score is above 30
    public static void applyScoreLevels30(WordFinish fragment, boolean showAd) {
        // Worked example: read 70, write 55, use 40 lights all three first stars and the first
        // total star, since 165 > 90, and with showAd an interstitial is requested.
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if (unitInfo.readscore > 30) {
            fragment.readStar1.setImageLevel(1);
        }
        if (unitInfo.writescore > 30) {
            fragment.writeStar1.setImageLevel(1);
        }
        if (unitInfo.usescore > 30) {
            fragment.useStar1.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 90) {
            fragment.totalStar1.setImageLevel(1);
        }
        // The ad condition checks only the three separate scores, not the total, and requests at
        // most one interstitial per call however many stars light.
        if (showAd && (unitInfo.readscore > 30 || unitInfo.writescore > 30 || unitInfo.usescore > 30)) {
            fragment.activity.showInterstitialAd();
        }
    }

    /**
     * Lights the second star of each row when a score exceeds 50 and the total exceeds 150; with
     * showAd an interstitial is requested when any single score exceeds 50.
     */
    public static void applyScoreLevels50(WordFinish fragment, boolean showAd) {
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if (unitInfo.readscore > 50) {
            fragment.readStar2.setImageLevel(1);
        }
        if (unitInfo.writescore > 50) {
            fragment.writeStar2.setImageLevel(1);
        }
        if (unitInfo.usescore > 50) {
            fragment.useStar2.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 150) {
            fragment.totalStar2.setImageLevel(1);
        }
        if (showAd && (unitInfo.readscore > 50 || unitInfo.writescore > 50 || unitInfo.usescore > 50)) {
            fragment.activity.showInterstitialAd();
        }
    }

    /**
     * Third star: read 70, write 55, use 40 lights only readStar3, because 165 does not exceed
     * 180; with showAd the 70 alone triggers the interstitial.
     */
    public static void applyScoreLevels60(WordFinish fragment, boolean showAd) {
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if (unitInfo.readscore > 60) {
            fragment.readStar3.setImageLevel(1);
        }
        if (unitInfo.writescore > 60) {
            fragment.writeStar3.setImageLevel(1);
        }
        if (unitInfo.usescore > 60) {
            fragment.useStar3.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 180) {
            fragment.totalStar3.setImageLevel(1);
        }
        if (showAd && (unitInfo.readscore > 60 || unitInfo.writescore > 60 || unitInfo.usescore > 60)) {
            fragment.activity.showInterstitialAd();
        }
    }

    /**
     * Fourth star at scores above 80 and a total above 240, so the total star needs an average
     * over 80 but not every row has to pass.
     */
    public static void applyScoreLevels80(WordFinish fragment, boolean showAd) {
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if (unitInfo.readscore > 80) {
            fragment.readStar4.setImageLevel(1);
        }
        if (unitInfo.writescore > 80) {
            fragment.writeStar4.setImageLevel(1);
        }
        if (unitInfo.usescore > 80) {
            fragment.useStar4.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 240) {
            fragment.totalStar4.setImageLevel(1);
        }
        if (showAd && (unitInfo.readscore > 80 || unitInfo.writescore > 80 || unitInfo.usescore > 80)) {
            fragment.activity.showInterstitialAd();
        }
    }

    /**
     * Fifth star at scores above 90 and a total above 270; the comparisons are strict, so a score
     * of exactly 90 leaves readStar5, writeStar5 or useStar5 unlit.
     */
    public static void applyScoreLevels90(WordFinish fragment, boolean showAd) {
        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        if (unitInfo.readscore > 90) {
            fragment.readStar5.setImageLevel(1);
        }
        if (unitInfo.writescore > 90) {
            fragment.writeStar5.setImageLevel(1);
        }
        if (unitInfo.usescore > 90) {
            fragment.useStar5.setImageLevel(1);
        }
        if (unitInfo.readscore + unitInfo.writescore + unitInfo.usescore > 270) {
            fragment.totalStar5.setImageLevel(1);
        }
        if (showAd && (unitInfo.readscore > 90 || unitInfo.writescore > 90 || unitInfo.usescore > 90)) {
            fragment.activity.showInterstitialAd();
        }
    }

}
