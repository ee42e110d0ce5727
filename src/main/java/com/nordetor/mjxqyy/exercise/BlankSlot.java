/*
 * Plain data holder tying one blank's answer, index, options, state and text to the TextView that
 * shows it.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.TextView;

public final class BlankSlot {
    public String answer;
    public int index;
    public String[] options;
    public int state;
    public String text;
    public TextView textView;
}
