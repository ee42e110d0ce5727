/*
 * Holds a unit's title, free flag and sort position, along with the trimmed, non-blank lines added
 * to it through addLine.
 */
package com.nordetor.app.home;

import java.util.ArrayList;

public final class UnitItem {
    public final ArrayList lines;

    public final String title;
    public final boolean free;
    public int sortOrder;

    public UnitItem(String str, boolean z) {
        this.title = str;
        this.free = z;
        this.lines = new ArrayList();
    }

    // Stores the trimmed line, skipping blank ones.
    public final void addLine(String str) {
        // A null argument throws NullPointerException at trim().
        if (str.trim().length() > 0) {
            this.lines.add(str.trim());
        }
    }
}
