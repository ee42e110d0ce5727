/*
 * Plain holder pairing a row's container layout with its label text view.
 */
package adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowViewHolder {
    public LinearLayout containerView;
    public TextView labelView;
}
