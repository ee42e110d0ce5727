package app.ads2;

/**
 * Key/value pair with two flags; both flags start false.
 */
public final class FlagRecord {
    public boolean hidden;
    public String key;
    public boolean enabled;
    public String value;
}
