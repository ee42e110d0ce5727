package app.ads2;

/**
 * Styled text span; start and end start at 0 with no ordering check.
 */
public final class TextBlock {
    public String color;
    public String text;
    public String font;
    public int start;
    public int end;
    // A small unit (smallunit 120 reply: LetterUnit, PDHome, rhymeHome): id, name, face file and url, lock level.
    public int code;
    public String title;
    public String fileName;
    public String url;
    public int lockLevel;
}
