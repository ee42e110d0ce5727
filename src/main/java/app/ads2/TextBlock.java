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
}
