/*
 * Plays one of a read dialog's audio files when its icon, or any view tagged with the
 * own-recording path, is clicked. The path comes from the clicked view's tag, and playback is
 * refused unless the dialog's playState is 0 and the file exists. Playing resets and prepares the
 * dialog's shared MediaPlayer. It then sets the clicked icon to level 0 and restores level 1 on
 * the other two icons whose files exist.
 */
package com.nordetor.mjxqyy.countdown;

import android.view.View;
import android.widget.ImageView;

import com.nordetor.mjxqyy.R;

import app.core.RequestParams;

import java.io.IOException;
import java.util.Locale;

/** 朗读窗口：点击播放音频 */
public final class AudioPlayClickListener implements View.OnClickListener {
    public final ReadDialog readDialog;
    /** @param readDialog 朗读窗口 */
    public AudioPlayClickListener(ReadDialog readDialog) {this.readDialog = readDialog;}
    @Override
    public void onClick(View view) {
        ReadDialog dlg = this.readDialog;
        // Clicks are ignored unless playState is 0, so a click while the state is 3 does nothing.
        int state = dlg.playState;
        final ImageView audioPlayIcon0 = dlg.audio0Icon;
        final ImageView audioPlayIcon1 = dlg.audio1Icon;
        final ImageView recordPlayIcon = dlg.playRecordIcon;
        if (0 == state) {
            String audioPath = (String) view.getTag();
            if (null == audioPath || !RequestParams.fileExists(audioPath)) return;
            if (null != dlg.mediaPlayer) {
                // Set before preparing; the failure branch below puts it back to 0 so later clicks
                // are not locked out.
                dlg.playState = 3;
                //停止播放
                if (dlg.mediaPlayer.isPlaying()) {
                    dlg.mediaPlayer.stop();
                }
                //准备播放的文件
                try {
                    // reset() returns the shared player to idle so a new data source can be set,
                    // whether it last played this file or another one.
                    dlg.mediaPlayer.reset();
                    dlg.mediaPlayer.setDataSource(audioPath);
                    dlg.mediaPlayer.prepare();
                } catch (IOException ignored) {
                    //恢复上次点击的图标
                    dlg.recordIcon.setImageResource(R.drawable.ic_record);
                    // Restores level 1 on whichever control was last started, using the id
                    // recorded when it began playing.
                    if (dlg.lastClickedId == R.id.ivAudio0) {
                        ReadDialog.showIfFileExists(audioPlayIcon0);
                    } else if (dlg.lastClickedId == R.id.ivAudio1) {
                        ReadDialog.showIfFileExists(audioPlayIcon1);
                    } else if (dlg.lastClickedId == R.id.ivPlayrecord || dlg.lastClickedId == R.id.rlPlayRecord || dlg.lastClickedId == R.id.tvPlayrecordText) {
                        ReadDialog.showIfFileExists(recordPlayIcon);
                    }
                    dlg.recordTimedOut = true;
                    dlg.playState = 0;
                    dlg.recordHint.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", dlg.maxRecordSeconds));
                    return;
                }
                if (!dlg.mediaPlayer.isPlaying()) {
                    // Remembered so that a later failed prepare knows which icon to restore.
                    dlg.lastClickedId = view.getId();
                    if (dlg.lastClickedId == R.id.ivAudio0) {
                        audioPlayIcon0.setImageLevel(0);
                        ReadDialog.showIfFileExists(audioPlayIcon1);
                        ReadDialog.showIfFileExists(recordPlayIcon);
                    } else if (dlg.lastClickedId == R.id.ivAudio1) {
                        audioPlayIcon1.setImageLevel(0);
                        ReadDialog.showIfFileExists(audioPlayIcon0);
                        ReadDialog.showIfFileExists(recordPlayIcon);
                    } else if (dlg.lastClickedId == R.id.ivPlayrecord || dlg.lastClickedId == R.id.rlPlayRecord || dlg.lastClickedId == R.id.tvPlayrecordText) {
                        recordPlayIcon.setImageLevel(0);
                        ReadDialog.showIfFileExists(audioPlayIcon1);
                        ReadDialog.showIfFileExists(audioPlayIcon0);
                    }
                    //开始播放
                    dlg.mediaPlayer.start();
                }
            }
        }
    }
}
