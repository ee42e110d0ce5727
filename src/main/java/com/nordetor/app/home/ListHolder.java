package com.nordetor.app.home;

import android.view.View;

/**
 * "Play video" on the dictionary page: the word image gives way to the word's video, which
 * starts with the loading bar bound to it.
 */
public final class ListHolder implements View.OnClickListener {
    public final Dictionary dictionary;

    public ListHolder(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public void onClick(View v) {
        dictionary.wordVideo.setProgressBarVisibility(dictionary.loadingBar, View.VISIBLE);
        dictionary.playVideoView.setVisibility(View.GONE);
        dictionary.wordImage.setVisibility(View.GONE);
        dictionary.wordVideo.setVisibility(View.VISIBLE);
        dictionary.wordVideo.start();
    }
}
