package listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticExercise;

/** 练一练 (single choice) continue button: next question, after the last one 看谁说的快 or home. */
public final class AppInfo implements View.OnClickListener {
    public final PhoneticExercise exercise;

    public AppInfo(PhoneticExercise exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onClick(View v) {
        PhoneticExercise fg = this.exercise;
        // The clip of this question must not run on over the next one.
        if (fg.mediaPlayer != null && fg.mediaPlayer.isPlaying()) {
            fg.mediaPlayer.pause();
            fg.playView.setImageResource(R.drawable.ic_play_accent);
        }
        if (fg.currentIndex < fg.questions.size() - 1) {
            fg.showItem(fg.currentIndex + 1);
        } else {
            fg.activity.navController.navigate(fg.showHomeButton ? R.id.id_phoneticsayfast : R.id.id_phonetichome);
        }
    }
}
