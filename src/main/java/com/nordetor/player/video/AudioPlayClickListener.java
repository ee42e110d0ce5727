/*
 * Toggles playback of the recorded audio file for the current sentence, driven by
 * videoMain.playState. State 0 starts the item's file, state 3 stops playback, and states 1 and 2
 * ignore the click.
 */
package com.nordetor.player.video;

import android.view.View;

import com.nordetor.mjxqyy.R;

import java.io.File;
import java.io.IOException;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final videoMain main;
    public AudioPlayClickListener(videoMain main) {
        this.main = main;
    }
    @Override
    public void onClick(View v) {
        videoMain vm = this.main;

        // State 1 is the state in which RecordToggleClickListener stops the recorder and timer.
        if (vm.playState == 1 || vm.playState == 2) return;
        if (vm.mediaPlayer == null) return;
        int total = vm.sentenceCount;
        if (total <= 0) return;

        if (vm.playState == 0) {
            int idx = vm.currentIndex;
            if (idx >= 0 && idx < total) {
                PlayItem item = vm.sentences.get(idx);
                File f = new File(item.filePath);
                // When no file exists at the sentence's path, the click does nothing.
                if (f.exists()) {
                    vm.playButton.setImageResource(R.drawable.ic_bottom_play);
                    vm.playButton.setTag(1);
                    // The video is paused and stopRecording is called before the state becomes 3,
                    // so the video does not keep playing under the recording.
                    vm.videoView.pause();
                    vm.stopRecording();
                    vm.playState = 3;
                    vm.mediaPlayer.reset();
                    try {
                        vm.mediaPlayer.setDataSource(item.filePath);
                        vm.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If prepare fails, the state returns to 0 so a later click can try again,
                        // but the play button keeps the paused image and tag 1 set above.
                        vm.playState = 0;
                        return;
                    }
                    vm.mediaPlayer.start();
                    vm.playRecordLabel.setText("点击停止");
                    vm.playRecordIcon.setImageLevel(0);
                }
            }
        } else if (vm.playState == 3) {
            // A second click during state 3 ends playback and restores the label and icon level 1.
            vm.stopRecording();
            vm.playRecordLabel.setText("播放录音");
            vm.playRecordIcon.setImageLevel(1);
        }
    }
}
