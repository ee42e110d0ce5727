package phonetics;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of one row of the phonetic reading list (item_phonetic_read). */
public final class ReadViewHolder {
    public TextView title;
    public TextView phonetic;
    public ImageView icon;
}
