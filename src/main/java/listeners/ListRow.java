/*
 * Per-row list state: position, title, content, its layout, selection and visibility flags, and a
 * game item.
 */
package listeners;

import android.widget.LinearLayout;

import com.nordetor.mjxqyy.utilitis.GameItem;

public final class ListRow {
    public int index;
    public String title;
    public String content;
    public LinearLayout container;

    public boolean selected =false;
    public boolean visible;
    public GameItem item = null;

}
