package com.nordetor.app.home;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one image view and two text views. It has no logic.
 */
public final class BookItemHolder {
    public ImageView imageView;
    public TextView textView;
    public TextView secondTextView;
}
