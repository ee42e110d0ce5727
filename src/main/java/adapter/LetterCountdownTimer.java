/*
 * Drives two countdowns for a LetterMain screen, with the constructor choosing which one. The
 * three-argument form (mode 0) steps a highlight across wordText one letter per tick and restores
 * plain text on finish. The two-argument form (mode 1) ticks each second. While recording
 * (lastIndex 1) it shows the seconds left in recordText, and on finish it stops and clears
 * loadTask.
 */
package adapter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.nordetor.mjxqyy.letter.LetterMain;

import java.util.Locale;

public final class LetterCountdownTimer extends CountDownTimer {
    /**
     * In mode 0 this is the index of the letter to highlight next. In mode 1 it is the starting
     * whole seconds, which caps the values shown.
     */
    public int tick;

    public final int mode;

    public final LetterMain letter;

    public LetterCountdownTimer(LetterMain main, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mode = 0;
        letter = main;
        tick = 0;
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                LetterMain main = letter;
                if (!main.destroyed) {
                    String text = main.wordText.getText().toString();
                    // Setting the plain string removes the last highlight spans.
                    main.wordText.setText(text);
                }
                return;
            }
            default: {
                LetterMain main = letter;
                // stop() can throw IllegalStateException; it is logged and loadTask is still set
                // to null.
                if (!main.activity.isFinishing() && !main.destroyed  && main.loadTask != null) {
                    try {
                        main.loadTask.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    main.loadTask = null;
                }
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                LetterMain main = letter;
                // getText().toString() drops the previous spans, so only the letter at tick ends
                // up green at 1.2× size.
                String text = main.wordText.getText().toString();
                SpannableString builder = new SpannableString(text);
                // Highlight the letter at the current tick
                for (int i = 0; i < text.length(); i++) {
                    if (i == tick) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GREEN);
                        builder.setSpan(colorSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        RelativeSizeSpan sizespan = new RelativeSizeSpan(1.2f);
                        builder.setSpan(sizespan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                main.wordText.setText(builder);
                tick++;
                return;
            }
            default: {
                LetterMain main = letter;
		
                // Nothing is shown unless the screen is live, a load task exists and lastIndex is
                // 1, the state RecordClickListener sets.
                if (main.activity.isFinishing() || main.destroyed
			|| main.loadTask == null
                        || main.lastIndex != 1) {

                    return;
                }
                // Example: a 10000 ms timer starts with tick 10, and at 9000 ms left it shows 9.
                int ticks = (int) (millisUntilFinished / 1000);
                if ((ticks >= 0) && ticks <= tick) {
                    String text = String.format(Locale.CHINESE, "%d秒后结束", ticks);
                    main.recordText.setText(text);
                }
            }
        }
    }

    public LetterCountdownTimer(LetterMain main, long millisInFuture) {
        super(millisInFuture, 1000);
        mode = 1;
        letter = main;
        tick = (int) (millisInFuture / 1000L);
    }
}
