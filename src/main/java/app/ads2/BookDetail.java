package app.ads2;

/**
 * Plain detail holder; bookId is a String, unlike BookRecord's int id.
 */
public final class BookDetail {
    public int words;
    public String bookId;
    public String title;
    public String author;
    public String publisher;
    public String tags;
    public String isbn;
    public String cover;
    public int chapterCount;
    public int pages;
    public int rating;
    public String pubDate;
    public String intro;
    public boolean finished;
}
