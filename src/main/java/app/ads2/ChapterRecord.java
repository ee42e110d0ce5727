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
    // A letter or letter group with its video (simplewords 136 reply: LetterInduction, PDMain).
    public String label;
    public String fileName;
    public String url;
    public boolean selected;
}
