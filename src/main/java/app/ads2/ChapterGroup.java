package app.ads2;

import app.dorralin.ui.WordListAdapter;

import java.util.ArrayList;

/**
 * Groups items with the WordListAdapter that shows them; expanded starts false.
 */
public final class ChapterGroup {
    public ArrayList items;
    public String groupName;
    public WordListAdapter adapter;
    public boolean expanded;
    public String groupId;
    public String summary;
}
