/*
 * Stops whichever playback the click-text dialog has running when its record-play control is
 * tapped. It chooses what to stop from the dialog's playState and resets the button icons to
 * match. It keeps no state of its own and reads and writes the dialog's fields directly.
 */
package com.nordetor.mjxqyy.diandu;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;

import java.util.Locale;

public final class RecordPlayClickListener implements View.OnClickListener {
    public final ClickTextDialog controller;

    public RecordPlayClickListener(ClickTextDialog clickTextDialog) {
        this.controller = clickTextDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ClickTextDialog clickTextDialog = this.controller;
        // Clicks are ignored while the activity is finishing or outside record mode, so the views
        // of a closing screen are not touched.
        if (clickTextDialog.activity.isFinishing() || !clickTextDialog.recordMode) {
            return;
        }
        int i = clickTextDialog.playState;
        ImageView imageView = clickTextDialog.playButton;
        ImageView imageView2 = clickTextDialog.stopButton;
        // State 4 with a player: cancel the timer, stop the player and return to state 0 with idle
        // icons.
        if (i == 4 && clickTextDialog.player != null) {
            clickTextDialog.timer.cancel();
            clickTextDialog.player.stop();
            clickTextDialog.playState = 0;
            imageView2.setImageResource(R.drawable.ic_stop_u);
            imageView.setImageResource(R.drawable.ic_icon_audio1);
            return;
        }
        // State 3 resets completionPlayer after stopping it, which puts a MediaPlayer back in its
        // idle state, and restores the hint with the countdown seconds. With no completionPlayer
        // the click falls through and nothing changes.
        if (i == 3) {
            MediaPlayer mediaPlayer = clickTextDialog.completionPlayer;
            if (mediaPlayer != null) {
                clickTextDialog.playState = 0;
                mediaPlayer.stop();
                clickTextDialog.completionPlayer.reset();
                clickTextDialog.recordButton.setImageResource(R.drawable.ic_record);
                imageView.setImageResource(R.drawable.ic_icon_audio1);
                clickTextDialog.recordPlayButton.setImageResource(R.drawable.ic_playrecord);
                imageView2.setImageResource(R.drawable.ic_stop_u);
                clickTextDialog.recordHint.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", Integer.valueOf(clickTextDialog.countdown)));
                return;
            }
        }
        // A failure of stop is logged and swallowed so that pageInfo is still cleared; playState
        // is left unchanged in this branch.
        if (i == 1 && clickTextDialog.pageInfo != null) {
            try {
                clickTextDialog.pageInfo.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            clickTextDialog.pageInfo = null;
            imageView2.setImageResource(R.drawable.ic_stop_u);
        }
    }
}
