/*
 * Mutable holder for a list of selectable items, a selected index and a last index that both start
 * at -1, and an optional label view.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class ExerSelection {
    public final ArrayList items = new ArrayList();
    public int selectedIndex = -1;
    public int lastIndex = -1;
    public TextView label = null;

    public ExerSelection() {
    }
}
