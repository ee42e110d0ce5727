/*
 * Holds dialog text, its line limit and the TextView that shows it.
 */
package listeners;

import android.widget.TextView;

public final class DialogModel {

    public String text = "";
    public int maxLines = 0;
    public TextView view = null;
}
