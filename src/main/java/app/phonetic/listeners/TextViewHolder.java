/*
 * Holds one text view so a row can reuse it.
 */
package app.phonetic.listeners;

import android.widget.TextView;

/** 持有一个文本视图 */
public final class TextViewHolder {
    public TextView textView;
}
