/*
 * Replays the current sentence of a ClickTextDialog when its text or play button is tapped,
 * reading the audioPath, startTime, duration and speed that the dialog and loadAudio set. It acts
 * only in record mode while playState is 0, and it sets playState to 4, so further taps do nothing
 * while it stays 4.
 */
package com.nordetor.mjxqyy.diandu;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import com.nordetor.mjxqyy.R;

import java.io.IOException;

public final class PlayClickListener implements View.OnClickListener {
    public final ClickTextDialog dialog;       // 当前ClickTextDialog实例化引用

    public PlayClickListener(ClickTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        int state = dialog.playState;
        int dialogSpeed = dialog.speed;
        if (state == 0 && dialog.recordMode) {
            // 切换播放按钮图标
            dialog.playButton.setImageResource(R.drawable.ic_icon_audio1_u); // 播放音频提示按钮
            // 停止按钮图标切换播放状态
            dialog.stopButton.setImageResource(R.drawable.ic_stop); // 音频停止按钮
            // 切换播放状态
            dialog.playState = 4;
            // 暂停当前播放
            dialog.player.pause();
            // 重新加载播放数据
            try {
                // The player is reset and prepared again from audioPath before seeking. If that
                // fails, the IOException is only printed, no timer starts and playState stays 4.
                dialog.player.reset();
                dialog.player.setDataSource(dialog.audioPath);
                dialog.player.prepare();
                // 播放速度设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Math.abs(dialog.player.getPlaybackParams().getSpeed() - dialogSpeed / 10.0f) > 0.01) {
                        MediaPlayer player = dialog.player;
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(dialogSpeed / 10.0f));
                    }
                }
                // 设置播放起始时间
                dialog.player.seekTo((int) (1000 * dialog.startTime));
                // 当前句子音频开始播放
                dialog.player.start();
                // 根据播放速度计算播放时长
                int millisInFuture = (int) ((dialog.duration - dialog.startTime) * 10000 / dialog.speed);
                // 创建音频播放时间进度管理
                dialog.timer = new PlaybackCountDownTimer(dialog, millisInFuture);
                // 启动音频播放时间进度管理
                dialog.timer.start();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
