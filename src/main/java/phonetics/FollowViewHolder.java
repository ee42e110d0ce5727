package phonetics;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one follow-read row (item_phonetic_follow): text, record state, score stars, play/record icons. */
public final class FollowViewHolder {
    public TextView titleView;
    public TextView recordingText;
    public ImageView star1;
    public ImageView star2;
    public ImageView star4;
    public ImageView star5;
    public ImageView star6;
    public ImageView hfIcon;
    public LinearLayout starRow;
    public LinearLayout scoreLayout;
    public ImageView playIcon;
    public ImageView recordIcon;
}
