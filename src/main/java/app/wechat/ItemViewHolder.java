/*
 * Holds one row's four text views and its radio button.
 */
package app.wechat;

import android.widget.RadioButton;
import android.widget.TextView;

 public final class ItemViewHolder {
    public TextView nameView, valueView, subtitleView;
    public TextView summaryView;
    public RadioButton radioButton;
}
