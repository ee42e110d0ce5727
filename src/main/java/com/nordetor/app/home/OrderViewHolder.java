/*
 * Caches the views of one order row so WordDialog's type 0 rows skip repeated findViewById
 * lookups.
 */
package com.nordetor.app.home;

import android.widget.ImageView;
import android.widget.TextView;

public final class OrderViewHolder {
    public TextView name;
    public ImageView cover;
    public TextView payDate;
    public TextView validDate;
    public TextView tradeNo;
    public TextView userType;
}
