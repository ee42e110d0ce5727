package com.nordetor.app.word;

import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * Play icon of a word-list row: plays the audio file whose path is the icon's tag. The prepared
 * (TaggedPreparedListener 12) and completion (MediaCompletionHandler 16) listeners of the list's
 * player update the icon kept in imageView.
 */
public final class WordController implements View.OnClickListener {
    public final WordList page;

    public WordController(WordList page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // The player is released and nulled in onDestroyView, so taps after that do nothing.
        if (page.mediaPlayer == null || page.popupWindow != null) {
            return;
        }
        String fileName = (String) v.getTag();
        if (fileName == null) {
            return;
        }
        File audioFile = new File(fileName);
        // A missing or empty file is ignored, leaving any current playback untouched.
        if (!audioFile.exists() || audioFile.length() <= 0) {
            return;
        }
        if (page.mediaPlayer.isPlaying()) {
            if (page.imageView != null) {
                page.imageView.setImageLevel(1);
            }
            page.mediaPlayer.pause();
        }
        page.imageView = (ImageView) v;
        page.mediaPlayer.reset();
        try {
            page.mediaPlayer.setDataSource(fileName);
            page.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        page.mediaPlayer.start();
    }
}
