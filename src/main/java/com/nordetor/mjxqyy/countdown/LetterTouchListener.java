package com.nordetor.mjxqyy.countdown;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetor.mjxqyy.R;

/**
 * SpellDialog touches. Mode 1: a letter tile fills the next blank of the word ("_ " per
 * character). Mode 0: the buttons 清空 (all blanks again), 删除 (the last filled letter becomes a
 * blank) and 确定 (compares the spelling with the word and gives right/wrong feedback).
 */
public final class LetterTouchListener implements View.OnTouchListener {
    public final SpellDialog dialog;
    public final int mode;

    public LetterTouchListener(SpellDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6f);
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        v.setAlpha(1.0f);
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        SpellDialog dlg = this.dialog;
        StringBuilder text = new StringBuilder(dlg.wordText.getText().toString());
        if (mode == 1) {
            int blank = text.indexOf("_");
            if (blank >= 0) {
                text.replace(blank, blank + 1, ((TextView) v).getText().toString());
                dlg.wordText.setText(text.toString());
            }
            return true;
        }
        int id = v.getId();
        if (id == R.id.btClear) {
            dlg.wordText.setText(dlg.letterBlanks);
        } else if (id == R.id.btDel) {
            // each character takes two places: the letter (or "_") and a space
            for (int i = text.length() - 2; i >= 0; i -= 2) {
                if (text.charAt(i) != '_') {
                    text.setCharAt(i, '_');
                    break;
                }
            }
            dlg.wordText.setText(text.toString());
        } else if (id == R.id.btOK) {
            StringBuilder spelled = new StringBuilder();
            for (int i = 0; i < text.length(); i += 2) {
                spelled.append(text.charAt(i));
            }
            if (spelled.toString().equals(dlg.wordInfo.english)) {
                dlg.activity.playCorrect();
                Toast.makeText(dlg.activity, "拼写正确！", Toast.LENGTH_SHORT).show();
            } else {
                dlg.activity.playWrong();
                Toast.makeText(dlg.activity, "拼写错误，请再试一次。", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
