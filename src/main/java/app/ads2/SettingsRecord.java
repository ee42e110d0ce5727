package app.ads2;

/**
 * Setting entry; every boolean starts false and every string null.
 * Also one sentence line of a picture-book page (hbMain, WordListAdapter and its callbacks):
 * name = English text, desc = Chinese meaning, group = audio file name, value = audio url,
 * defaultValue = the recording's wav path, sort = score, enabled = its recording is playing,
 * editable = recording, required = the wav is ready, visible = a score has arrived.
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
