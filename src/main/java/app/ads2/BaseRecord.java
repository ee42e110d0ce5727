package app.ads2;

/**
 * Plain record; createTime is kept as a String and never parsed here.
 */
public final class BaseRecord {
    public int id;
    public String name;
    public String createTime;
    public int type;
    public String remark;
    public int sortOrder;
}
