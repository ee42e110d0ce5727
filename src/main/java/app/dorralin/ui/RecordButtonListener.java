/*
 * Plays the current word on the word main screen after flipping its image. When letter sound is
 * on, letter data is loaded and the word is longer than one character, it splices each letter's
 * clip from letterData into one buffer, writes it to a temporary file and posts a TaskRunnable,
 * with a countdown timer running alongside; otherwise it plays the whole word from a cached file
 * or proxy URL. The active flag is cleared on the letter path and set on the word path.
 */
package app.dorralin.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import Ilil.TaskRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音按钮监听器
 * 处理录音按钮的点击事件
 */
public final class RecordButtonListener implements View.OnClickListener {

    public final hbWordMain wordMain;

    public RecordButtonListener(hbWordMain wordMain) {
        this.wordMain = wordMain;
    }

    @Override
    public void onClick(View v) {
        // 如果播放器为空或当前非活动状态
        if (this.wordMain.player == null || !this.wordMain.active) {
            // Taps do nothing without a player or while active is false, as it is once the letter
            // path starts.
            return;
        }
        // 如果播放器正在播放
        if (this.wordMain.player.isPlaying()) {
            // 停止播放并更新音频按钮状态
            this.wordMain.player.stop();
            this.wordMain.audioButton.setImageLevel(1);
        }
        // 执行图片翻转
        hbWordMain.flipImage(this.wordMain);

        // 如果启用字母发音且单词长度大于1
        if (this.wordMain.letterSound && this.wordMain.letterData != null && this.wordMain.wordEnView.getText().toString().length() > 1) {
            // 确定按钮类型（0为 ivAudio1，1为其他按钮）
            int buttonType = v.getId() == R.id.ivAudio1 ? 0 : 1;
            this.wordMain.active = false;
            // 获取当前单词
            String word = this.wordMain.wordEnView.getText().toString();
            // 创建回调
            HomeImageCallback callback = new HomeImageCallback(19, this);

            // 根据按钮类型设置间隔时间
            int interval = buttonType == 0 ? 1100 : 700;
            // 设置计时器
            this.wordMain.timer = new PageCountDownTimer(
                    this.wordMain,
                    word.length() * interval + 100,
                    interval,
                    6
            );

            // The callback is stored before the timer starts; the timer length uses the raw text
            // length times the interval plus 100, e.g. "cat" on ivAudio1 gives 3 × 1100 + 100 =
            // 3400.
            this.wordMain.downloadCallback = callback;
            // 预处理单词（只保留字母并转大写）
            String processedWord = word.replaceAll("[^a-zA-Z]", "").toUpperCase();

            // 准备音频合并
            int bufferPos = 0;
            // The merged clip must fit in 320000 bytes or System.arraycopy throws.
            byte[] mergedAudio = new byte[320000];
            char[] letters = processedWord.toCharArray();

            // 开始计时器
            this.wordMain.timer.start();
            // 合并所有字母的音频数据
            for (int i = 0; i < letters.length; i++) {
                char letter = letters[i];
                // Each button type has two sets of offsets, the second only for the final letter,
                // e.g. ivAudio1 uses set 0 for all but the last letter and set 1 for it.
                int audioIndex = buttonType * 2 + ((i == letters.length - 1) ? 1 : 0);
                // A clip runs from its table entry to the next one, with 65 subtracted so 'A' is
                // slot 0, e.g. the final T of "CAT" in set 1 uses entries 45 and 46.
                int letterPos = CommonUtils.emptyIntsA[audioIndex * 26 + letter - 65];

                System.arraycopy(this.wordMain.letterData, letterPos,
                        mergedAudio, bufferPos,
                        CommonUtils.emptyIntsA[audioIndex * 26 + letter - 64] - letterPos);
                bufferPos += CommonUtils.emptyIntsA[audioIndex * 26 + letter - 64] - letterPos;
            }

            try {
                // 创建临时文件并写入合并的音频数据
                File tempFile = new File(MainApp.filesDirPath + "/TempLetter");
                tempFile.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    fos.write(mergedAudio, 0, bufferPos);
                } finally {
                    fos.close();
                }

                // 交给 Handler 处理合并后的音频文件
                new Handler().post(new TaskRunnable(this.wordMain, tempFile, callback, 7));
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be written, the callback's playWordAudio runs directly
                // instead.
                callback.playWordAudio();
            }
        } else {
            // 播放整个单词
            this.wordMain.downloadCallback = null;
            this.wordMain.active = true;
            if (this.wordMain.player != null) {
                try {
                    // The player is reset before a new source; a zero-byte cached file falls back
                    // to the proxy URL, which carries the word id as filename.
                    this.wordMain.player.reset();
                    // 构建音频文件路径
                    String filePath = MainApp.videoCacheDir +
                            MainApp.adManager.bookId + "_" +
                            this.wordMain.currentWord.id;
                    File audioFile = new File(filePath);

                    if (audioFile.exists() && audioFile.length() > 0L) {
                        // 如果本地文件存在，直接播放
                        this.wordMain.player.setDataSource(filePath);
                    } else {
                        // 如果本地文件不存在，通过代理服务器获取
                        String proxyUrl = MainApp.getProxyServer().getProxyUrl(this.wordMain.currentWord.audioUrl + "&filename=" + this.wordMain.currentWord.id);
                        this.wordMain.player.setDataSource(proxyUrl);
                    }

                    this.wordMain.player.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed prepare returns here, so start is never called on an unprepared
                    // player.
                    return;
                }
                this.wordMain.player.start();
            }
        }
    }
}
