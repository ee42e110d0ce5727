package app.ads2;

/**
 * start and end default to 0; no ordering between them is enforced.
 */
public final class NoteRecord {
    public String content;
    public String quote;
    public int end;
    public int start;
}
