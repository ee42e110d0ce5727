/*
 * Builds a spelling dialog for one word. The word is hidden as blanks, and a grid of shuffled
 * letter tiles holds each distinct character of the word plus extra letters whose count grows with
 * the current chapter index. All tiles share one LetterTouchListener in mode 1, and the clear,
 * delete and OK buttons share one in mode 0. Those listeners and the media player's prepared and
 * completion handlers all receive the dialog itself. A peek label reveals the word on demand while
 * peekCountdown runs.
 */
package com.nordetor.mjxqyy.countdown;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

import adapter.MediaCompletionHandler;
import app.ads.TaggedPreparedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 拼写窗口 */
public final class SpellDialog implements View.OnClickListener {
    /** 拼写用于交互和显示的数据集 */
    public final PlaybackEntry wordInfo;
    public int spellStep;
    public final MainActivity activity;
    public final TextView spyText;
    public final TextView wordText;
    public final TaskCountDownTimer peekCountdown;
    /** 单词播放器 */
    public MediaPlayer mediaPlayer;
    /**
     * One "_ " pair per character of the word, so "cat" gives "_ _ _ "; it is shown in the word
     * text in place of the word.
     */
    public String letterBlanks;
    /** DialogTools */
    public final Dialog dialog;
    /** 自定义控件布局视图 */
    public final View dialogView;
    /** @param context MainActivity
     * @param wordInfo 拼写用于交互和显示的数据集
     * */
    public SpellDialog(Context context, PlaybackEntry wordInfo) {
        this.activity = (MainActivity) context;
        this.wordInfo = wordInfo;
        this.dialogView = View.inflate(context, R.layout.dialog_abdcspell, null);
        this.dialog = new Dialog(context, R.style.DialogTools);
        // Code 1 tells this dialog's dismissal apart from the read dialog's code 0.
        this.dialog.setOnDismissListener(new DismissDispatchListener(1, this));

        Button btBack = this.dialogView.findViewById(R.id.btBack);
        ScrollView sv = this.dialogView.findViewById(R.id.svContent);

        btBack.setOnClickListener(this);

        sv.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(sv, 1));

        //显示播放音频 -------------------------------------------------------------------------
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(new TaggedPreparedListener(3, this));
        this.mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(2, this));
        //显示播放音频 -------------------------------------------------------------------------

        this.wordText = this.dialogView.findViewById(R.id.tvWorden);
        TextView tvPhonetic = this.dialogView.findViewById(R.id.tvPhonetic);
        TextView tvWordcn = this.dialogView.findViewById(R.id.tvWordcn);
        ImageView audio0 = this.dialogView.findViewById(R.id.ivAudio0);
        ImageView audio1 = this.dialogView.findViewById(R.id.ivAudio1);
        LinearLayout lwLetters = this.dialogView.findViewById(R.id.llLetters);

        AudioClickListener audioPlayListener = new AudioClickListener(this);

        List<String> listLetters;
        //计算单词中的字母
        this.letterBlanks = "";
        int length = wordInfo.english.length();
        // An empty word leaves letterBlanks empty and adds no tiles.
        if(length > 0){
            StringBuilder blanks = new StringBuilder();
            String letter;
            listLetters = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                blanks.append("_ ");
                letter = wordInfo.english.substring(i, i + 1);
                // Keeps each distinct character once, in order of first appearance: "apple" yields
                // a, p, l, e.
                if(!listLetters.contains(letter)) listLetters.add(letter);
            }
            this.letterBlanks = blanks.toString();
            //再生成所有单词中还没包含进来的其他字母
            int nletter = listLetters.size();
            int extraLetters = MainApp.adManager.chapterIndex;
            // Aims for extraLetters random decoys, but if the target would reach 26 minus
            // extraLetters, all missing lowercase letters are added instead. With "apple" (4
            // distinct) and chapterIndex 3, 7 < 23 holds, so three decoys make 7 tiles. With
            // chapterIndex 12, 16 < 14 fails and the grid is filled up to all 26 letters. For a
            // non-negative chapterIndex the guard keeps the target below 26, so the while loop can
            // always find unused letters.
            if(nletter+extraLetters < 26-extraLetters) {
                while (listLetters.size() < nletter+extraLetters) {
                    // Math.random() is below 1, so this yields a character from 'a' to 'z'.
                    letter = String.valueOf((char) (Math.random() * 26.0 + 'a'));
                    if(!listLetters.contains(letter)) listLetters.add(letter);
                }
            }else {
                for (int i = 0; i < 26; i++) {
                    letter = String.valueOf((char) (i + 'a'));
                    if(!listLetters.contains(letter)) listLetters.add(letter);
                }
            }
            //随机打乱
            Collections.shuffle(listLetters);
            //将字母加到视图中
            int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.App_size_dp44) + 2 * context.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            // The number of buttons that fit in screenWidth minus 12dp on each side. If this is
            // 0, numberOfLines becomes Integer.MAX_VALUE and fillNumber 1, which gives one letter
            // per row.
            int perLine = (MainApp.screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.App_size_dp12)) / itemWidth;
            // 行数
            int numberOfLines = (int)Math.ceil((double)listLetters.size()/perLine);
            // 每行实际字母个数
            int fillNumber = (int)Math.ceil((double)listLetters.size()/numberOfLines);    //向上取整
            LinearLayout layout = null;
            LinearLayout.LayoutParams params;
            LinearLayout.LayoutParams textParams;
            TextView letterView;
            // One listener instance serves every tile; mode 1 tells it apart from the operation
            // buttons' mode 0.
            LetterTouchListener letterListener = new LetterTouchListener(this, 1);
            for (int i=0; i < listLetters.size(); i++){
                // A new row starts every fillNumber tiles, and i = 0 always creates one, so layout
                // is never null when a tile is added.
                if(i % fillNumber == 0){ //换行了
                    layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    layout.setLayoutParams(params);
                    lwLetters.addView(layout);
                }
                letterView = new TextView(context);
                letterView.setGravity(Gravity.CENTER);
                textParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.App_size_dp44), context.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                textParams.gravity = Gravity.CENTER;
                textParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), context.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), context.getResources().getDimensionPixelSize(R.dimen.App_size_dp1), context.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                letterView.setLayoutParams(textParams);
                letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                letterView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                letterView.setText(listLetters.get(i));
                letterView.setTextColor(context.getResources().getColor(R.color.colorLightBlack));
                letterView.setBackgroundResource(R.drawable.gradual_blue);
                letterView.setOnTouchListener(letterListener);
                layout.addView(letterView);
            }
        }
        // The word text starts as blanks rather than the word; the peek label is the only place
        // here that shows the word.
        this.wordText.setText(this.letterBlanks);
        tvWordcn.setText(Html.fromHtml(wordInfo.chinese.replace("|","<br>")));
        tvPhonetic.setText(wordInfo.phonetic);
        // Reference audio is checked as in the read dialog: only a present, non-empty file enables
        // the icon and attaches AudioClickListener, and otherwise the icon is disabled at level 0.
        String path = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + wordInfo.audio0File;
        File audio0File = new File(path);
        if(audio0File.exists() && audio0File.isFile() && audio0File.length() > 0) {
            audio0.setTag(path);
            audio0.setImageLevel(1);
            audio0.setOnClickListener(audioPlayListener);
            audio0.setEnabled(true);
        }else {
            audio0.setImageLevel(0);
            audio0.setEnabled(false);
        }
        path = MainApp.filesDirPath + "/book" + MainApp.adManager.bookId + "/audio/" + wordInfo.audio1File;
        File audio1File = new File(path);
        if(audio1File.exists() && audio1File.isFile() && audio1File.length() > 0) {
            audio1.setTag(path);
            audio1.setImageLevel(1);
            audio1.setOnClickListener(audioPlayListener);
            audio1.setEnabled(true);
        }else {
            audio1.setImageLevel(0);
            audio1.setEnabled(false);
        }

        LetterTouchListener opListener = new LetterTouchListener(this, 0);
        Button btClear = this.dialogView.findViewById(R.id.btClear);
        Button btDel = this.dialogView.findViewById(R.id.btDel);
        Button btOK = this.dialogView.findViewById(R.id.btOK);
        btClear.setText("清空");
        btOK.setText("确定");
        btDel.setText("删除");
        btClear.setOnTouchListener(opListener);
        btDel.setOnTouchListener(opListener);
        btOK.setOnTouchListener(opListener);
        this.spyText = this.dialogView.findViewById(R.id.tvSpy);
        this.spyText.setOnClickListener(new PeekToggleListener(this));
        // Assigned after PeekToggleListener is registered; the listener reads it only when
        // clicked, after the constructor has finished.
        this.peekCountdown = new TaskCountDownTimer(0, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==  R.id.btBack){
            this.dialog.dismiss();
        }
    }

}
