package phonetics;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one option row of a single-choice phonetic question (item_select_option). */
public final class SelectHolder {
    public LinearLayout container;
    public TextView text1;
    public TextView text2;
    public ImageView icon;
}
