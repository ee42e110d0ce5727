/*
 * Reacts to a media player finishing on the word main page, with the behavior picked by the mode
 * fixed at construction. Mode 0 sets image level 1 on the view whose id is the page's loopCount,
 * then restarts playback through the page's dispatcher. Any other mode restores the play-video
 * label and icon, and swaps the video view back out for the word image.
 */
package com.nordetor.app.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import adapters.TaskDispatcher;

public final class WordMediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final WordMain page;
    public WordMediaCompletionListener(WordMain page, int mode) {
        this.mode = mode;
        this.page = page;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode) {
            case 0:
                // Both branches do nothing once the fragment's view is gone, so a late completion
                // callback never touches torn-down views.
                if (page.getView() != null) {
                    if (mp != null && page.rootView != null) {
                        View _thumb = page.rootView.findViewById(page.loopCount);
                        if (_thumb instanceof ImageView) {
                            ((ImageView) _thumb).setImageLevel(1);
                        }
                    }
                    TaskDispatcher dataHelper = page.dataHelper;
                    if (dataHelper != null) {
                        dataHelper.restartPlayback();
                    }
                }
                break;
            default:
                if (page.getView() != null) {
                    // setCompoundDrawables draws using the drawable's own bounds, so the icon is
                    // sized to the 20dp dimension first.
                    Drawable drawable = page.getResources().getDrawable(R.drawable.ic_play_video);
                    drawable.setBounds(0, 0, page.getResources().getDimensionPixelSize(R.dimen.App_size_dp20),
                            page.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                    page.playVideoText.setCompoundDrawables(drawable, null, null, null);
                    page.playVideoText.setText("播放视频");

                    page.wordImage.setVisibility(View.VISIBLE);
                    page.videoView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
