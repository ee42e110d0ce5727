/*
 * Builds one spelling exercise for the selected picture-book word and grades it. onViewCreated
 * picks the word, fills in its meaning, phonetic and audio, and lays out the blank template and a
 * shuffled grid of letter tiles. Tiles and control buttons are wired to KeyboardTouchListener
 * instances, which drive input and grading through this fragment's fields. The input text, the
 * busy lock and the move counter are the state shared between those listeners and submit, which
 * colours each slot and computes the score. onDestroyView stops the peek timer and releases the
 * media player.
 */
package com.nordetor.mjxqyy.dorralin;

import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.CommonUtils;

import app.ads2.BookRecord;
import app.dorralin.ui.KeyboardTouchListener;
import app.dorralin.ui.PlayAudioListener;
import app.dorralin.ui.WordWriteClickListener;
import appstate.ApiCodes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Spelling of a picture-book word (ApiCodes.wordList at ApiCodes.wordIndex): the word is shown as
 * "_ " slots to fill from letter tiles (its letters plus chapterIndex (extra letters) distractors);
 * 删除/清空/确定 edit and grade (KeyboardTouchListener), "点此偷看" shows the word for 3 s
 * and counts as a move. The grade is the share of right letters x 100 x length / moves.
 */
public class hbWordWrite extends BaseFragment {
    /**
     * Read once when the fragment is created, so it keeps whatever list ApiCodes.wordList held at
     * that moment; the raw list is cast to BookRecord on use.
     */
    public final ArrayList words = ApiCodes.wordList;
    /**
     * Word being practised, taken from words at ApiCodes.wordIndex.
     */
    public BookRecord track;
    public MediaPlayer mediaPlayer;
    public TextView inputView, peekText, scoreText, commentText;
    public ImageView soundIcon;
    public Button backButton, actionButton;
    public LinearLayout shieldLayout, scoreLayout;
    public ImageView[] shields;
    /**
     * Empty template with "_ " per letter, so letter i sits at character i * 2; a five-letter word
     * gives ten characters.
     */
    public String originalText;
    // Grading stays locked (busy) until a letter, Delete or Clear is pressed.
    public boolean busy;
    /**
     * Moves counted toward the grade; a peek adds one, and the count is reset after each grade.
     */
    public int inputCount;
    /**
     * One-shot 3 s timer that hides the peeked word again.
     */
    public CountDownTimer peekTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageKey = "HBWordWrite";
        return inflater.inflate(R.layout.fragment_hbwordwrite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(ApiCodes.category, "绘本单词");
        // Without words, the page goes straight back to the word list and builds nothing.
        if (words == null || words.size() == 0) {
            activity.navController.navigate(R.id.id_huibenwordlist);
            return;
        }
        // An out-of-range index falls back to the first word instead of failing in get.
        if (ApiCodes.wordIndex >= words.size() || ApiCodes.wordIndex < 0) {
            ApiCodes.wordIndex = 0;
        }
        track = (BookRecord) words.get(ApiCodes.wordIndex);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                soundIcon.setImageLevel(0);
            }
        });
        // The view may already be gone when playback ends, so the icon is reset to level 1 only
        // while it exists.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (getView() != null) soundIcon.setImageLevel(1);
            }
        });

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        inputView = rootView.findViewById(R.id.tvWorden);
        TextView tvWordcn = rootView.findViewById(R.id.tvWordcn);
        TextView tvPhonetic = rootView.findViewById(R.id.tvPhonetic);
        soundIcon = rootView.findViewById(R.id.ivAudio0);
        peekText = rootView.findViewById(R.id.tvSpy);
        backButton = rootView.findViewById(R.id.btPre);
        actionButton = rootView.findViewById(R.id.btNxt);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shields = new ImageView[]{rootView.findViewById(R.id.ivShield1), rootView.findViewById(R.id.ivShield2),
                rootView.findViewById(R.id.ivShield3), rootView.findViewById(R.id.ivShield4), rootView.findViewById(R.id.ivShield5)};
        LinearLayout llLetters = rootView.findViewById(R.id.llLetters);

        // The position is shown one-based, e.g. index 2 of 10 reads 第3/10个.
        tvTitle.setText(String.format(Locale.CHINESE, "单词拼写（第%d/%d个）", ApiCodes.wordIndex + 1, words.size()));
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playClick();
                activity.navController.navigate(R.id.id_huibenwordread);
            }
        });
        WordWriteClickListener navListener = new WordWriteClickListener(this);
        // There is no back button on the first word, and on the last word the forward button reads
        // 结束 instead of 下一个.
        backButton.setVisibility(ApiCodes.wordIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        actionButton.setText(ApiCodes.wordIndex >= words.size() - 1 ? "结束" : "下一个");
        backButton.setOnClickListener(navListener);
        actionButton.setOnClickListener(navListener);

        // Meanings separated by "|" appear on separate lines through <br>.
        tvWordcn.setText(Html.fromHtml(track.meaning.replace("|", "<br>")));
        tvPhonetic.setText(track.phonetic);
        // The sound icon becomes tappable only when the word has a non-empty audio URL.
        if (track.audioUrl != null && track.audioUrl.length() > 0) {
            soundIcon.setImageLevel(1);
            soundIcon.setOnClickListener(new PlayAudioListener(this));
        } else {
            soundIcon.setImageLevel(0);
        }

        // Blank template and letter tiles.
        StringBuilder blank = new StringBuilder();
        ArrayList<String> letters = new ArrayList<>();
        String word = track.word;
        // Each distinct character of the word becomes one tile, so "apple" gives the template "_ _
        // _ _ _ " and the tiles a, p, l, e.
        for (int i = 0; i < word.length(); i++) {
            blank.append("_ ");
            String letter = word.substring(i, i + 1);
            if (!letters.contains(letter)) letters.add(letter);
        }
        originalText = blank.toString();
        // The target tile count is the word's distinct letters plus chapterIndex distractors.
        // While that stays below 26 - chapterIndex, random lowercase letters are drawn, with
        // repeats retried, until the target is reached; "apple" with chapterIndex 3 asks for 7
        // tiles, and 7 < 23, so three distractors are added. Otherwise the whole alphabet is
        // added, skipping letters already present.
        int total = letters.size() + MainApp.adManager.chapterIndex;
        if (total < 26 - MainApp.adManager.chapterIndex) {
            while (letters.size() < total) {
                String letter = String.valueOf((char) ('a' + (int) (Math.random() * 26)));
                if (!letters.contains(letter)) letters.add(letter);
            }
        } else {
            for (int i = 0; i < 26; i++) {
                String letter = String.valueOf((char) ('a' + i));
                if (!letters.contains(letter)) letters.add(letter);
            }
        }
        // Shuffled so that the word's letters are not laid out in order.
        Collections.shuffle(letters);
        int tile = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
        int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
        // The number of tiles that fit across the screen after 12 dp padding on each side,
        // counting each tile plus its margins on both sides; never less than one.
        int perRow = Math.max(1, (MainApp.screenWidth - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / (tile + 2 * margin));
        int rows = (int) Math.ceil((double) letters.size() / perRow);
        // Spreads the tiles evenly over the rows needed. Eight tiles with room for seven need two
        // rows, so perRow drops to four and the rows hold 4 and 4 rather than 7 and 1.
        perRow = Math.max(1, (int) Math.ceil((double) letters.size() / Math.max(1, rows)));
        // One listener serves all letter tiles, while the control buttons below share another
        // built with 0.
        KeyboardTouchListener letterListener = new KeyboardTouchListener(this, 1);
        LinearLayout row = null;
        for (int i = 0; i < letters.size(); i++) {
            // A new row starts every perRow tiles; i = 0 always starts one, so row is set before
            // its first use.
            if (i % perRow == 0) {
                row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER);
                row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                llLetters.addView(row);
            }
            TextView tvLetter = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tile, tile);
            lp.setMargins(margin, margin, margin, margin);
            tvLetter.setLayoutParams(lp);
            tvLetter.setGravity(Gravity.CENTER);
            tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvLetter.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvLetter.setText(letters.get(i));
            tvLetter.setTextColor(getResources().getColor(R.color.colorLightBlack));
            tvLetter.setBackgroundResource(R.drawable.gradual_blue);
            tvLetter.setOnTouchListener(letterListener);
            row.addView(tvLetter);
        }
        // Input starts as the blank template that letters are written into.
        inputView.setText(originalText);

        KeyboardTouchListener keyListener = new KeyboardTouchListener(this, 0);
        Button btDel = rootView.findViewById(R.id.btDel);
        Button btClear = rootView.findViewById(R.id.btClear);
        Button btOK = rootView.findViewById(R.id.btOK);
        // The labels are the keys KeyboardTouchListener switches on.
        btDel.setText("删除");
        btClear.setText("清空");
        btOK.setText("确定");
        btDel.setOnTouchListener(keyListener);
        btClear.setOnTouchListener(keyListener);
        btOK.setOnTouchListener(keyListener);

        // The interval equals the duration, so only onFinish matters; it restores the label if the
        // view still exists.
        peekTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (getView() != null) peekText.setText("点此偷看");
            }
        };
        peekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the word is showing, the label differs, so extra taps neither count as
                // moves nor extend the 3 s.
                if (!peekText.getText().toString().equals("点此偷看")) return;
                inputCount++;
                peekText.setText(track.word);
                // Cancelling before starting restarts the countdown from a full 3 s.
                peekTimer.cancel();
                peekTimer.start();
            }
        });

        // Each word starts with no moves, grading locked, and the result area hidden until a grade
        // is shown.
        inputCount = 0;
        busy = true;
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);
    }

    /** Grades the letters typed so far (green right, red wrong) and shows shields and comment. */
    public static void submit(hbWordWrite write) {
        // Returns at once while locked, so a second 确定 or a saveResult without new input does not
        // grade twice; grading locks again until the next edit.
        if (write.busy) return;
        write.busy = true;
        String given = write.track.word;
        String input = write.inputView.getText().toString();
        SpannableString marked = new SpannableString(input);
        int right = 0;
        // Letter i of the word is compared, ignoring case, with character i * 2 of the input, so
        // an unfilled slot still holding "_" counts as wrong. The span colours the letter together
        // with the space after it.
        for (int i = 0; i < given.length() && i * 2 + 1 < input.length(); i++) {
            boolean ok = given.substring(i, i + 1).equalsIgnoreCase(input.substring(i * 2, i * 2 + 1));
            if (ok) right++;
            marked.setSpan(new ForegroundColorSpan(ok ? Color.GREEN : Color.RED), i * 2, i * 2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        write.inputView.setText(marked);
        // Share of correct letters, or 0 for an empty word.
        double score = given.length() > 0 ? (double) right / given.length() : 0;
        // Scaled by 100 and by letters per move: "apple" fully right in 5 moves scores 100.0,
        // while 7 moves give 100 x 5 / 7 ≈ 71.4. With no counted move the scaling is skipped,
        // which avoids a division by zero.
        if (write.inputCount > 0) score = score * 100 * given.length() / write.inputCount;
        int level = CommonUtils.scoreToStars(score);
        write.scoreText.setText(String.format(Locale.CHINESE, "得分：%s", new DecimalFormat("0.0").format(score)));
        write.commentText.setText(CommonUtils.getScoreComment(score));
        // Shields below index level get ic_shield_full_d and the rest ic_shield_full_u, so level 3
        // marks the first three of five.
        for (int i = 0; i < write.shields.length; i++) {
            write.shields[i].setImageResource(level > i ? R.drawable.ic_shield_full_d : R.drawable.ic_shield_full_u);
        }
        write.shieldLayout.setVisibility(View.VISIBLE);
        write.scoreLayout.setVisibility(View.VISIBLE);
        // Moves restart from zero for the next attempt.
        write.inputCount = 0;
    }

    /** Grades a pending attempt before the page is left. */
    public static void saveResult(hbWordWrite write) {
        // Grades only if an edit has unlocked grading since the last grade.
        submit(write);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending label reset and frees the player; setting it to null keeps a second
        // call from releasing it again.
        if (peekTimer != null) peekTimer.cancel();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
