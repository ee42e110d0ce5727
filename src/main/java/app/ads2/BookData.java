package app.ads2;

import java.util.ArrayList;

/**
 * Most strings default to "" and counts to 0; title, extra, series, path, tags and chapterList
 * stay null.
 */
public final class BookData {
    public String title;
    public String extra;
    public String series;
    public int id;
    public String path;
    public String keywords = "";
    public int comments = 0;
    public int chapters = 0;
    public String author = "";
    public String format = "";
    public String url = "";
    public int totalChapters = 0;
    public int readChapters = 0;
    public String note = "";
    public int likes = 0;
    /**
     * Unlike the counters, volume, rank, status, progress and level start at -1, not 0.
     */
    public int volume = -1;
    public String publisher = "";
    public int rank = -1;
    public String language = "";
    public int status = -1;
    public String isbn = "";
    public ArrayList tags;
    public String source = "";
    public String category = "";
    public ArrayList chapterList;
    public String summary = "";
    public String edition = "";
    public String cover = "";
    public int progress = -1;
    public String genre = "";
    public String region = "";
    public int level = -1;
    public String subtitle = "";
}
