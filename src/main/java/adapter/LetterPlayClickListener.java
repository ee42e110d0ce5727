/*
 * Click handler for the letter screen's next button, whose current text acts as the step. On "继续"
 * it stops everything the word stage may still run: both videos, recording playback, the countdown
 * and the loading task. It then switches to the spelling and recording panel with fresh record
 * listeners. On "返回" it navigates to id_letterwords, and on "下一个" it shows the following letter;
 * any other text does nothing.
 */
package adapter;

import android.view.View;

import app.core.RequestParams;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.letter.LetterMain;

import java.io.File;
import java.util.Locale;

public final class LetterPlayClickListener implements View.OnClickListener {
    public final LetterMain letterMain;

    public LetterPlayClickListener(LetterMain letterMain ) {
        this.letterMain = letterMain;
    }

    @Override
    public void onClick(View view) {
        String nextStr = letterMain.nextButton.getText().toString();
        if (nextStr.equals("继续")) {
            letterMain.brushVideo.pause();
            letterMain.wordVideo.pause();

            // Stopping only a playing player but always resetting it leaves the recorder idle for
            // the new panel.
            if (letterMain.recordPlayer != null) {
                if (letterMain.recordPlayer.isPlaying()) letterMain.recordPlayer.stop();
                letterMain.recordPlayer.reset();
            }
            if (letterMain.countdownTimer != null) {
                letterMain.countdownTimer.cancel();
                // Nulling the timer and the task after stopping them lets later null checks treat
                // them as inactive.
                letterMain.countdownTimer = null;
            }
            if (letterMain.loadTask != null) {
                letterMain.loadTask.stop();
                letterMain.loadTask = null;
            }

            letterMain.wordVideoLayout.setVisibility(View.GONE);
            letterMain.spellLayout.setVisibility(View.VISIBLE);

            // On the last letter the button becomes "返回", so the next click leaves the screen.
            // Otherwise it becomes "下一个", which loads currentIndex + 1.
            if (letterMain.currentIndex == letterMain.letters.size() - 1) letterMain.nextButton.setText("返回");
            else letterMain.nextButton.setText("下一个");

            String spelling = letterMain.currentLetter.word;
            // Recording time grows with word length. A 5-letter word gives 5/12 + 2 = 2 seconds,
            // and a 24-letter word gives 24/12 + 2 = 4.
            letterMain.index = (spelling.length() / 12) + 2;
            String text = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", letterMain.index);
            letterMain.recordText.setText(text);
            letterMain.scoreText.setText("");
            letterMain.commentText.setText("");
            letterMain.recordButton.setImageResource(R.drawable.ic_record);
            letterMain.lastIndex = 0;

            // 检查录音文件
            final String path = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book")
                    .append(MainApp.adManager.bookId).append("/audio/").append(MainApp.settings.userId).append("_"),
                    letterMain.currentLetter.id, ".wav");
            File file = new File(path);
            // Level 1 marks an existing non-empty recording for this letter. Level 0 covers a
            // missing file, a directory or an empty file.
            if (file.exists() && file.isFile() && file.length() > 0) {
                letterMain.playRecordButton.setImageLevel(1);
            } else {
                letterMain.playRecordButton.setImageLevel(0);
            }
            // The path is kept as the button's tag so later code can find the file from the view.
            letterMain.playRecordButton.setTag(path);

            // 录音相关点击事件
            letterMain.playRecordLayout.setOnClickListener(new ReplayClickListener(letterMain, path));

            RecordClickListener rec_clickListener = new RecordClickListener(letterMain);
            letterMain.recordLayout.setOnClickListener( rec_clickListener );

            // The completion listener gets the same formatted hint text shown above.
            letterMain.recordPlayer.setOnCompletionListener(new MediaCompletionListener(letterMain, text, 0));
        } else if (nextStr.equals("返回")) {
            letterMain.activity.navController.navigate(R.id.id_letterwords);
        } else if (nextStr.equals("下一个")) {
            letterMain.showLetter(letterMain.currentIndex + 1);
        }
    }
}
