package app.ads2;

/**
 * Plain audio entry; playing starts false and the strings null.
 */
public final class AudioRecord {
    public String url;
    public String title;
    public String artist;
    public String album;
    public boolean playing;
    // An example sentence of a phonetic lesson: title = English, subtitle = Chinese, audio file and url.
    public String subtitle = "";
    public String fileName = "";
}
