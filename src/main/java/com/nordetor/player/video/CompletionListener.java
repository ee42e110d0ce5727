/*
 * Handles the end of playback for two kinds of screen, chosen by mode. Mode 0 resets a recording
 * panel's labels and icons to their idle state. Any other mode finishes a video in videoMain: it
 * fills the progress bar, clears the current sentence's highlight, puts the play button back to
 * its play state, and stops the image auto-switch when mediaType is 1. It then acts on
 * onCompleteMode: value 1 replays through the play/pause listener, value 2 moves to the next entry
 * of the unit's list, wrapping to the first, and any other value leaves playback stopped.
 */
package com.nordetor.player.video;

import android.media.MediaPlayer;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.view.AutoSwitchImageView;

import app.ads.BeforeMainDialog;
import app.dispatch.TaskRunner;

import java.util.HashMap;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * Selects the branch of onCompletion: 0 for the recording panel, and any other value for the
     * end of a video.
     */
    public final int mode;
    public final videoMain main;

    public CompletionListener(videoMain main, int mode) {
        this.mode = mode;
        this.main = main;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                main.playState = 0;
                main.playRecordLabel.setText("播放录音");
                main.playRecordIcon.setImageLevel(1);
                main.recordLabel.setText("点击录音");
                main.recordIcon.setImageLevel(1);
                break;
            default:
                main.videoView.ignoreNextSeek = true;
                // savedPosition is passed as both arguments, so the bar shows a full span, for
                // example 120000 of 120000.
                int duration = main.videoView.savedPosition;
                main.updateProgress(duration, duration);  // 确保进度条显示为完整
                if (main.sentenceCount > 0) {
                    // The bounds check stops an unset or stale currentIndex, such as -1, from
                    // reaching sentences.get.
                    if (main.currentIndex >= 0 && main.currentIndex < main.sentenceCount) {
                        PlayItem item = main.sentences.get(main.currentIndex);
                        if (item != null && item.selected) {
                            item.selected = false;
                            main.listAdapter.notifyDataSetInvalidated();
                        }
                    }
                }
                main.playButton.setImageResource(R.drawable.ic_bottom_play);
                // Tag -1 goes with the play icon here, and the seek and previous listeners set tag
                // 0 with the pause icon.
                main.playButton.setTag(-1);
                if (main.mediaType == 1) {
                    AutoSwitchImageView imageSwitcher = main.imageSwitcher;
                    // The switch task is removed and then set to null, so a later completion finds
                    // nothing to cancel.
                    TaskRunner switchTask = imageSwitcher.switchTask;
                    if (switchTask != null) {
                        imageSwitcher.removeCallbacks(switchTask);
                        imageSwitcher.switchTask = null;
                    }
                }
                if (main.onCompleteMode == 1) {
                    main.playPauseListener.onClick(main.playButton);
                } else if (main.onCompleteMode == 2) {
                    int value;
                    // With 5 entries and StudyingIndex 4, 4 + 1 is not below 5, so value wraps to
                    // 0 and the first entry is played.
                    if ((main.currentUnit.StudyingIndex + 1) < main.currentUnit.m_videolist.size()) {
                        value = main.currentUnit.StudyingIndex + 1;
                    } else {
                        value = 0;
                    }
                    // 自动进入下一集，已是最后一集则回到第一集
                    HashMap<String, Object> map = main.currentUnit.m_videolist.get(value);
                    if (map != null) {
                        int isFree = 0;
                        // A missing UserType becomes the string "null", which fails to parse, as
                        // any non-numeric value does; isFree then stays 0 and the entry is handled
                        // as not free.
                        try {
                            isFree = Integer.parseInt(String.valueOf(map.get("UserType")));
                        } catch (NumberFormatException e) {
                        }
                        // Zero or a negative UserType opens the dialog and returns, so
                        // StudyingIndex stays unchanged and no navigation happens.
                        if (isFree <= 0) {
                            BeforeMainDialog dialog = new BeforeMainDialog(main.activity);
                            dialog.show();
                            return;
                        }
                        // beforeBackNavigation runs before StudyingIndex changes, and the navigate
                        // call that follows opens the video screen again for the new index.
                        main.activity.beforeBackNavigation();
                        main.currentUnit.StudyingIndex = value;
                        main.activity.navController.navigate(R.id.id_videomain);
                    }
                }
                break;
        }
    }
}
