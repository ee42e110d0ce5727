package app.ads2;

import app.dorralin.ui.WordListAdapter;

import java.util.ArrayList;

/**
 * Groups items with the WordListAdapter that shows them; expanded starts false.
 * Also one picture-book page (hbMain, BookPagerAdapter): items = its SettingsRecord lines,
 * groupName = page title, groupId = image file name, summary = image url, expanded = paused
 * (the page's view is gone: late recordings and scores are dropped).
 */
public final class ChapterGroup {
    public ArrayList items;
    public String groupName;
    public WordListAdapter adapter;
    public boolean expanded;
    public String groupId;
    public String summary;
}
