package app.ads2;

/**
 * start and end default to 0; no ordering between them is enforced.
 */
public final class NoteRecord {
    public String content;
    public String quote;
    public int end;
    public int start;
    /** An advert or banner record of the login reply: kind of file, file, where to fetch it,
     * banner level, what a tap does and its link. */
    public int type;
    public String fileName = "";
    public String url = "";
    public int level;
    public int actionType;
    public String link = "";
}
