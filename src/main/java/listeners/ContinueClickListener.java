package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticMain;

/** 跟我学 continue button: stops the lesson video and goes on to 跟我读. */
public final class ContinueClickListener implements View.OnClickListener {
    public final PhoneticMain main;

    public ContinueClickListener(PhoneticMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (main.videoView.isPlaying()) {
            main.videoView.stopPlayback();
        }
        main.activity.navController.navigate(R.id.id_phoneticread);
    }
}
