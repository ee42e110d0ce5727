package app.ads2;

/**
 * Key/value pair with two flags; both flags start false.
 */
public final class FlagRecord {
    public boolean hidden;
    public String key;
    public boolean enabled;
    public String value;
    // An option of a single-choice question: its text and translation, selected = the right answer, played.
    public boolean selected;
    public boolean played;
    public String text = "";
    public String translation = "";
}
