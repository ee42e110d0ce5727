package prineRio;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class VideoItem {
    public int index;
    public int count;

    public String cover;
    public String title;
    public String subtitle;
    public String author;

    public int position;

    public int type;
    public String name;
    public String url;

    public boolean selected;
    public double duration;
    public double progress;
    /** Score text of the line's last recording ("" when not scored yet). */
    public String score = "";
}
