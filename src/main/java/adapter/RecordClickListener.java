/*
 * Starts a recording request only from the idle state. lastIndex moves from 0 to 1 before
 * RECORD_AUDIO is requested with code 9, so further taps return early.
 */
package adapter;

import android.view.View;

import app.callbacks.CallbackRouter;
import com.nordetor.mjxqyy.letter.LetterMain;

public final class RecordClickListener implements View.OnClickListener {
    public final LetterMain letter;

    public RecordClickListener(LetterMain letter) {
        this.letter = letter;
    }

    @Override
    public void onClick(View v) {
	LetterMain m = letter;
        if (m.lastIndex != 0)
            return;
        m.lastIndex = 1;
        m.activity.requestPermission(9, new CallbackRouter(9,this) ,
                "android.permission.RECORD_AUDIO");
    }
}
