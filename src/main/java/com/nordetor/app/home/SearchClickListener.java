/*
 * Starts a dictionary lookup for the trimmed text in the input box; blank input does nothing. It
 * first pauses audio and video and hides the media views, then marks autoplay as pending. It then
 * sends the request, tagged by whether the word has Chinese characters, and keeps the returned tag
 * in requestTag. Finally it hides the keyboard, shows the clear button and split view, and may
 * show an ad.
 */
package com.nordetor.app.home;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;

import java.util.regex.Pattern;

public final class SearchClickListener implements View.OnClickListener {
    public final Dictionary dictionary;

    public SearchClickListener(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onClick(View v) {
        Dictionary dictionary = this.dictionary;
        dictionary.currentWord = dictionary.inputEdit.getText().toString().trim();
        if (dictionary.currentWord.length() > 0) {

            MediaPlayer mediaPlayer = dictionary.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }

            dictionary.wordVideo.setVisibility(View.GONE);
            dictionary.wordImage.setVisibility(View.GONE);
            dictionary.wordVideo.pause();
            // autoPlayPending is set before the request goes out, so it is already true when any
            // reply arrives.
            dictionary.autoPlayPending = true;

            String word = dictionary.currentWord;
            // The class covers the Han range from U+4E00 to U+9FA5. One such character anywhere is
            // enough, so "apple苹果" counts as a Chinese source.
            Pattern hanPattern = Pattern.compile("[一-龥]");
            dictionary.isChineseSource = hanPattern.matcher(word).find();
            // Both branches send funcid 78 with the word; the third argument is "1" for a Chinese
            // source and "0" otherwise.
            if (dictionary.isChineseSource) {
                HttpPostTask task = new HttpPostTask(dictionary.activity);
                dictionary.requestTag = task.translateDict(
                        String.valueOf(78),
                        dictionary.currentWord,
                        "1"
                );
            } else {
                HttpPostTask task = new HttpPostTask(dictionary.activity);
                dictionary.requestTag = task.translateDict(
                        String.valueOf(78),
                        dictionary.currentWord,
                        "0"
                );
            }

            // The keyboard is hidden only on API 23 and up, with flag 2 (HIDE_NOT_ALWAYS), and
            // only when some view has focus.
            if (Build.VERSION.SDK_INT >= 23) {
                InputMethodManager imm =
                        (InputMethodManager) dictionary.activity.getSystemService("input_method");
                if (imm != null && dictionary.activity.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(
                            dictionary.activity.getCurrentFocus().getWindowToken(), 2);
                }
            }

            dictionary.clearButton.setVisibility(View.VISIBLE);
            dictionary.splitView.setVisibility(View.VISIBLE);
            MainApp.instance.maybeShowAd(dictionary.activity, 5);
        }
    }
}
