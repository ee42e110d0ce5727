package ads;

import android.content.Intent;

import com.nordetor.mjxqyy.Advert;
import com.nordetor.mjxqyy.MainActivity;

/**
 * Advert's timed steps. Kind 0 is the advert's second tick: it counts down on the skip button and
 * loads the book when the time is up or the advert was skipped. Kind 1 leaves for MainActivity.
 */
public final class SkipCountdown implements Runnable {
    public final Advert advert;
    public final int kind;

    public SkipCountdown(Advert advert, int kind) {
        this.advert = advert;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            advert.countdownSeconds--;
            if (advert.noDelay || advert.countdownSeconds <= 0) {
                advert.initBooksAndStart();
            } else {
                advert.skipButton.setText(advert.countdownSeconds + "  跳过广告");
                advert.handler.postDelayed(this, 1000);
            }
        } else {
            advert.startActivity(new Intent(advert, MainActivity.class));
            advert.finish();
        }
    }
}
