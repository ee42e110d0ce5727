package app.ads2;

/**
 * Setting entry; every boolean starts false and every string null.
 */
public final class SettingsRecord {
    public String defaultValue;
    public String group;
    public int sort;
    public String desc;
    public String name;
    public boolean visible;
    public String value;
    public boolean enabled;
    public boolean editable;
    public boolean required;
}
