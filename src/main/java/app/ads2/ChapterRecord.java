package app.ads2;

/**
 * Plain chapter holder; index and locked carry no enforced rules.
 */
public final class ChapterRecord {
    public String title;
    public int index;
    public boolean locked;
    public String name;
    public String description;
}
