package app.phonetic.listeners;

import android.view.View;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.phonetic.PhoneticFollow;

/** 跟读 — 跳转习题页 */
public final class FollowExerciseClickListener implements View.OnClickListener {
    public final PhoneticFollow follow;
    public FollowExerciseClickListener(PhoneticFollow follow) { this.follow = follow; }

    @Override public void onClick(View v) {
        // activity and its navController must be set before the click, or this throws.
        follow.activity.navController.navigate(R.id.id_phoneticexercise);
    }
}
