/*
 * Runs timed UI updates and end-of-time cleanup for many screens and dialogs through one
 * CountDownTimer subclass. Each constructor fixes the tick interval, stores the screen as an
 * untyped target and sets kind. onTick and onFinish then switch on kind and cast target back to
 * the matching class. The field remaining is the only state the timer changes, and its meaning
 * depends on kind: a character cursor (0, 6), the starting whole seconds used as an upper bound
 * (1, 2, 3, 5, 7), the total milliseconds used to derive elapsed time (4, 8), or a millisecond
 * ceiling for the game clocks (9 and default).
 */
package com.nordetor.mjxqyy.countdown;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;

import com.nordetor.mjxqyy.diandu.ClickTextDialog;
import com.nordetor.mjxqyy.diandu.GameTouchListener;
import com.nordetor.mjxqyy.exercise.exerType8;
import com.nordetor.mjxqyy.games.gameCross;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.dorralin.hbWordMain;
import com.nordetor.mjxqyy.dorralin.hbWordRead;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordRead;

import java.util.Locale;

public final class PageCountDownTimer extends CountDownTimer {

    /**
     * The screen or listener that both callbacks cast without checking, so it has to be of the
     * class that kind selects.
     */
    public final Object target;
    /**
     * Per-kind counter or bound set by the constructor; only kinds 0 and 6 change it after
     * construction, by advancing it once per tick.
     */
    public int remaining;

    /**
     * Chooses the switch branch. The typed constructors fix it, while the fragment and
     * touch-listener constructors take it from the caller.
     */
    public final int kind;

    /**
     * The caller sets the interval and the kind. remaining starts at 0 so that the first tick of
     * kind 0 or 6 highlights the character at index 0.
     */
    public PageCountDownTimer(BaseFragment fragment, long millisUntilFinished, long countDownInterval, int kind) {
        super(millisUntilFinished, countDownInterval);
        this.kind = kind;
        target = (Object) fragment;
        this.remaining = 0;
    }

    /**
     * One-second ticks; remaining keeps the whole seconds of the total, e.g. 15000 ms gives 15,
     * which onTick uses as the upper bound for the seconds it shows.
     */
    public PageCountDownTimer(ReadDialog readDialog, long millisUntilFinished) {
        super(millisUntilFinished, 1000);
        kind = 1;
        target = (Object) readDialog;
        this.remaining = (int) (millisUntilFinished / 1000);
    }

    /**
     * Ticks every 27 ms so the progress moves smoothly; remaining keeps the full duration in
     * milliseconds, and onTick subtracts the time left from it to get the recorded time.
     */
    public PageCountDownTimer(videoMain videoMain, long millisUntilFinished) {
        super(millisUntilFinished, 27);
        kind = 4;
        target = (Object) videoMain;
        this.remaining = (int) millisUntilFinished;
    }

    /**
     * Same seconds scheme as the ReadDialog constructor, but for the click-text dialog (kind 2).
     */
    public PageCountDownTimer(ClickTextDialog clickTextDialog, long millisUntilFinished) {
        super(millisUntilFinished, 1000);
        kind = 2;
        target = (Object) clickTextDialog;
        this.remaining = (int) (millisUntilFinished / 1000);
    }

    public PageCountDownTimer(exerType8 exerType8, long millisUntilFinished) {
        super(millisUntilFinished, 1000);
        kind = 3;
        target = (Object) exerType8;
        this.remaining = (int) (millisUntilFinished / 1000);
    }

    public PageCountDownTimer(WordRead wordRead, long millisUntilFinished) {
        super(millisUntilFinished, 1000);
        kind = 5;
        target = (Object) wordRead;
        this.remaining = (int) (millisUntilFinished / 1000);
    }

    public PageCountDownTimer(hbWordRead hbWordRead, long millisUntilFinished) {
        super(millisUntilFinished, 1000);
        kind = 7;
        target = (Object) hbWordRead;
        this.remaining = (int) (millisUntilFinished / 1000);
    }

    /**
     * Same millisecond scheme as the videoMain constructor, driving rhymeMain progress (kind 8).
     */
    public PageCountDownTimer(rhymeMain rhymeMain, long millisUntilFinished) {
        super(millisUntilFinished, 27);
        kind = 8;
        target = (Object) rhymeMain;
        this.remaining = (int) millisUntilFinished;
    }

    /**
     * Ticks every 77 ms for the game clocks. The caller's flag becomes remaining, the ceiling
     * above which a reported time is shown as 0. kind should be 9 (gameCross) or a value outside
     * 0–8, because 0–8 cast target to other classes.
     */
    public PageCountDownTimer(View.OnTouchListener gameTouchListener, long millisUntilFinished, int flag, int kind) {
        super(millisUntilFinished, 77);
        this.kind = kind;
        target = (Object) gameTouchListener;
        this.remaining = flag;
    }

    /**
     * Called on every interval; each branch checks the owner is still usable before touching its
     * views.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
        switch (kind) {
            case 0:
                AbdcMain abdcMain = (AbdcMain) target;
                String text = abdcMain.englishText.getText().toString(); // 转换为字符串
                SpannableString spannableString = new SpannableString(text);

                // Spans go only on the character at index remaining. For "cat" the first tick
                // marks 'c' and the second 'a'; once remaining passes the end, no character is
                // marked.
                for (int i = 0; i < text.length(); ++i) {
                    if (i == remaining) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00FF00); // 修改颜色
                        spannableString.setSpan(colorSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f); // 修改大小
                        spannableString.setSpan(sizeSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The text was read back with toString(), which drops earlier spans, so only the
                // current character stays highlighted.
                abdcMain.englishText.setText(spannableString); // 设置部分内容
                // Moves the highlight one character forward for the next tick.
                remaining++;
                break;
            case 1:
                ReadDialog readDialog = (ReadDialog) target;
                // Shows nothing when the activity is closing, when recordingActive is set, or when
                // no recorder exists.
                if (readDialog.activity.isFinishing() || readDialog.recordingActive || readDialog.audioRecorder == null)
                    return;
                // Only playState 1 shows the countdown.
                if (readDialog.playState != 1)
                    return;
                // Integer division truncates, e.g. 7400 ms left shows 7.
                int remainingSec = (int) (millisUntilFinished / 1000); // 剩余秒数
                // Drops values below zero or above the starting seconds, so the label never shows
                // more than the full duration.
                if (remainingSec < 0 || remainingSec > remaining)
                    return;
                String message = String.format(Locale.CHINESE, "%d秒后结束", remainingSec);
                readDialog.recordHint.setText(message);
                break;
            case 2:
                ClickTextDialog clickTextDialog = (ClickTextDialog) target;
                if (clickTextDialog.activity.isFinishing()) return;
                // Without a dialog window there is nothing to update.
                Window window = clickTextDialog.dialog != null ? clickTextDialog.dialog.getWindow() : null;
                if (window == null) return;
                if (clickTextDialog.pageInfo == null) return;
                if (clickTextDialog.playState != 1)
                    return;
                remainingSec = (int) (millisUntilFinished / 1000);
                if (remainingSec < 0 || remainingSec > remaining)
                    return;
                message = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束", remainingSec);
                clickTextDialog.recordHint.setText(message);
                break;
            case 3:
                exerType8 exerType8 = (exerType8) target;
                // Same countdown for exerType8, shown only while wordIndex is 1 and a recorder
                // exists.
                if (exerType8.activity.isFinishing() || exerType8.destroyed || exerType8.recorder == null)
                    return;
                if (exerType8.wordIndex != 1)
                    return;
                remainingSec = (int) (millisUntilFinished / 1000);
                if (remainingSec < 0 || remainingSec > remaining)
                    return;
                message = String.format(Locale.CHINESE, "点击停止或%d秒后结束", remainingSec);
                exerType8.recordHintText.setText(message);
                break;
            case 4:
                videoMain videoMain = (videoMain) target;
                // playState 1 means recording progress is being shown; any other state ends the
                // timer.
                if (videoMain.playState == 1) {
                    if (videoMain.activity.isFinishing()) return;
                    // If the recorder has gone, the timer cancels itself and clears progressTimer
                    // so the owner no longer holds it.
                    if (videoMain.audioRecorder == null) {
                        cancel();
                        videoMain.progressTimer = null;
                        return;
                    }
                    // Recorded time equals total minus time left, e.g. 10000 − 7300 = 2700 ms.
                    int elapsed = (int) (remaining - millisUntilFinished); // 已经录音的时间
                    // Ticks that give zero or a negative value, such as one at the very start, are
                    // skipped.
                    if (elapsed > 0) {
                        videoMain.updateProgress(videoMain.sentenceDuration, elapsed);
                    }
                } else {
                    // Playback has left the recording state, so the timer cancels itself, drops
                    // its reference and stops the recorder.
                    cancel();
                    videoMain.progressTimer = null;
                    if (videoMain.audioRecorder != null) {
                        videoMain.audioRecorder.stop();
                        videoMain.audioRecorder = null;
                    }
                }
                break;
            case 5:
                WordRead wordRead = (WordRead) target;
                if (wordRead.activity.isFinishing() || wordRead.destroyed || wordRead.recorder == null)
                    return;
                // WordRead shows seconds only while its recording flag is set.
                if (!wordRead.recording)
                    return;
                remainingSec = (int) (millisUntilFinished / 1000);
                if (remainingSec < 0 || remainingSec > remaining)
                    return;
                message = String.format(Locale.CHINESE, "%d秒后结束", remainingSec);
                wordRead.recordText.setText(message);
                break;
            case 7:
                hbWordRead hbWordRead = (hbWordRead) target;
                if (hbWordRead.activity.isFinishing() || hbWordRead.destroyed || hbWordRead.recorder == null)
                    return;
                // hbWordRead shows seconds only while clickCount is 1.
                if (hbWordRead.clickCount != 1)
                    return;
                remainingSec = (int) (millisUntilFinished / 1000);
                if (remainingSec < 0 || remainingSec > remaining)
                    return;
                message = String.format(Locale.CHINESE, "%d秒后结束", remainingSec);
                hbWordRead.recordText.setText(message);
                break;
            case 6:
                hbWordMain hbWordMain = (hbWordMain) target;
                String text2 = hbWordMain.wordEnView.getText().toString(); // 转换为字符串
                SpannableString spannable = new SpannableString(text2);

                // Same one-character highlight walk as kind 0, applied to hbWordMain's word view.
                for (int i = 0; i < text2.length(); ++i) {
                    if (i == remaining) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00FF00); // 修改颜色
                        spannable.setSpan(colorSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f); // 修改大小
                        spannable.setSpan(sizeSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                hbWordMain.wordEnView.setText(spannable); // 设置部分内容
                remaining++;
                break;
            case 8:
                rhymeMain rhymeMain = (rhymeMain) target;
                // Same progress and stop logic as kind 4, but for rhymeMain, which tracks its
                // timer in countDownTimer.
                if (rhymeMain.playState == 1) {
                    if (rhymeMain.activity.isFinishing()) return;
                    if (rhymeMain.audioRecorder == null) {
                        cancel();
                        rhymeMain.countDownTimer = null;
                        return;
                    }
                    int elapsed = (int) (remaining - millisUntilFinished); // 已经录音的时间
                    if (elapsed > 0) {
                        rhymeMain.updateProgress(rhymeMain.recordDuration, elapsed);
                    }
                } else {
                    cancel();
                    rhymeMain.countDownTimer = null;
                    if (rhymeMain.audioRecorder != null) {
                        rhymeMain.audioRecorder.stop();
                        rhymeMain.audioRecorder = null;
                    }
                }
                break;
            case 9:
                // The gameCross clock gets the milliseconds still left; any value not above zero
                // or above the ceiling passed to the constructor is shown as 0 before the stats
                // refresh.
                GameTouchListener gameTouchListener = (GameTouchListener) target;
                if (((gameCross) gameTouchListener.target).activity.isFinishing()) return;
                ((gameCross) gameTouchListener.target).elapsedMillis = millisUntilFinished;
                if (millisUntilFinished <= 0 || millisUntilFinished > remaining)
                    ((gameCross) gameTouchListener.target).elapsedMillis = 0;
                ((gameCross) gameTouchListener.target).refreshStats();
                break;
            // Any kind not listed above, expected to wrap a gameLink target; the same ceiling and
            // reset apply.
            default:
                gameTouchListener = (GameTouchListener) target;
                if (((gameLink) gameTouchListener.target).activity.isFinishing()) return;
                ((gameLink) gameTouchListener.target).elapsedMillis = millisUntilFinished;
                if (millisUntilFinished <= 0 || millisUntilFinished > remaining)
                    ((gameLink) gameTouchListener.target).elapsedMillis = 0;
                ((gameLink) gameTouchListener.target).refreshStats();
                break;
        }
    }

    /**
     * Called once when the full time has run out.
     */
    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                AbdcMain abdcMain = (AbdcMain) target;
                // Rewriting the view with its own plain text removes the last highlight span.
                if (abdcMain.destroyed) return;
                String originalText = abdcMain.englishText.getText().toString();
                abdcMain.englishText.setText(originalText);
                break;
            case 1:
                ReadDialog readDialog = (ReadDialog) target;
                // Skips cleanup while recordingActive is set. Otherwise the recorder is released,
                // a release failure is only logged, and the reference is cleared either way.
                if (readDialog.activity.isFinishing() || readDialog.recordingActive) return;
                if (readDialog.audioRecorder != null) {
                    try {
                        readDialog.audioRecorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    readDialog.audioRecorder = null;
                }
                break;
            case 2:
                ClickTextDialog clickTextDialog = (ClickTextDialog) target;
                if (clickTextDialog.activity.isFinishing()) return;
                Window window = clickTextDialog.dialog != null ? clickTextDialog.dialog.getWindow() : null;
                if (window == null) return;
                // pageInfo is released and cleared only while the dialog window exists.
                if (clickTextDialog.pageInfo != null) {
                    try {
                        clickTextDialog.pageInfo.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    clickTextDialog.pageInfo = null;
                }
                break;
            case 3:
                exerType8 exerType8 = (exerType8) target;
                if (exerType8.activity.isFinishing() || exerType8.destroyed)
                    return;
                if (exerType8.recorder != null) {
                    try {
                        exerType8.recorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    exerType8.recorder = null;
                }
                break;
            case 4:
                videoMain videoMain = (videoMain) target;
                // Clears progressTimer before releasing the recorder, so the owner sees no active
                // timer.
                if (videoMain.activity.isFinishing()) return;
                videoMain.progressTimer = null;
                if (videoMain.audioRecorder != null) {
                    try {
                        videoMain.audioRecorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    videoMain.audioRecorder = null;
                }
                break;
            case 5:
                WordRead wordRead = (WordRead) target;
                if (wordRead.activity.isFinishing() || wordRead.destroyed)
                    return;

                if (wordRead.recorder != null) {
                    try {
                        wordRead.recorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    wordRead.recorder = null;
                }
                break;
            case 7:
                hbWordRead hbWordRead = (hbWordRead) target;
                if (hbWordRead.activity.isFinishing() || hbWordRead.destroyed)
                    return;

                if (hbWordRead.recorder != null) {
                    try {
                        hbWordRead.recorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    hbWordRead.recorder = null;
                }
                break;
            case 6:
                hbWordMain hbWordMain = (hbWordMain) target;
                if (hbWordMain.destroyed) return;
                String originalText2 = hbWordMain.wordEnView.getText().toString();
                hbWordMain.wordEnView.setText(originalText2);
                break;
            case 8:
                rhymeMain rhymeMain = (rhymeMain) target;
                // Does nothing once rhymeMain is destroyed or its activity is closing.
                if (rhymeMain.destroyed || rhymeMain.activity.isFinishing()) return;
                rhymeMain.countDownTimer = null;
                if (rhymeMain.audioRecorder != null) {
                    try {
                        rhymeMain.audioRecorder.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    rhymeMain.audioRecorder = null;
                }
                break;
            case 9:
                // Time is up for the gameCross game: the clock shows 0, the stats refresh and
                // showResult(true) is called.
                GameTouchListener gameTouchListener = (GameTouchListener) target;
                ((gameCross) gameTouchListener.target).elapsedMillis = 0;
                ((gameCross) gameTouchListener.target).refreshStats();
                ((gameCross) gameTouchListener.target).showResult(true);
                break;
            default:
                gameTouchListener = (GameTouchListener) target;
                ((gameLink) gameTouchListener.target).elapsedMillis = 0;
                ((gameLink) gameTouchListener.target).refreshStats();
                // gameLink shows its result through its static showResult with the game passed in.
                gameLink.showResult((gameLink) (gameTouchListener.target), true);
                break;
        }
    }

}
