/*
 * Clickable text span that finishes the activity it was built with when tapped, and draws its text
 * underlined in a fixed colour.
 */
package alipay;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.nordetor.mjxqyy.aliapi.Alifind;

public final class FinishSpan extends ClickableSpan {

    public final Alifind activity;

    public FinishSpan(Alifind alifind) {
        this.activity = alifind;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // The super call applies the default link styling first, so the colour and underline set
        // next override it.
        super.updateDrawState(textPaint);
        textPaint.setColor(-16776961);
        textPaint.setUnderlineText(true);
    }
}
