package com.nordetor.mjxqyy.exercise;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import app.core.RequestParams;

/**
 * Taps on an exerType3 page. Mode 0 reveals the hint, mode 1 moves a word from the pool to the end
 * of the answer, mode 2 moves an answer word back to the pool, mode 3 plays the audio in the tag.
 */
public final class ExerType3ChipListener implements View.OnClickListener {
    public final exerType3 owner;
    public final int mode;

    public ExerType3ChipListener(exerType3 owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // Shows the hint only while the prompt is showing; the timer puts the prompt back.
                if (owner.hintText.getText().equals("点击提示")) {
                    owner.hintText.setText(owner.currentItem.names);
                    owner.timer.cancel();
                    owner.timer.start();
                }
                break;
            case 1: {
                int i = (Integer) v.getTag();
                owner.activity.playClick();
                owner.answerWords.add(owner.poolWords.remove(i));
                owner.layoutChips();
                break;
            }
            case 2: {
                int i = (Integer) v.getTag();
                owner.activity.playClick();
                owner.poolWords.add(owner.answerWords.remove(i));
                owner.layoutChips();
                break;
            }
            default: {
                String audioPath = (String) v.getTag();
                MediaPlayer mediaPlayer = owner.mediaPlayer;
                if (audioPath == null || !RequestParams.fileExists(audioPath) || mediaPlayer == null || mediaPlayer.isPlaying())
                    return;
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                mediaPlayer.start();
                break;
            }
        }
    }
}
