package app.ads2;

/**
 * Plain holder for a book's listing fields; all start null or 0.
 */
public final class BookRecord {
    public String intro;
    public String cover;
    public String label;
    public int id;
    public String title;
    public String category;
    public String author;
    public String status;
}
