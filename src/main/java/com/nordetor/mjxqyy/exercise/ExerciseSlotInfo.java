/*
 * Mutable holder with a list of blank views, selected and pending indices that start at -1 for
 * none, and one TextView, initially null.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class ExerciseSlotInfo {
    public final ArrayList blankViews = new ArrayList<>();
    public int selectedIndex = -1;
    public int pendingIndex = -1;
    public TextView view = null;
}
