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
    /** Game unit row (gameunit 122): display texts, unit id, kind (0 summary, 1 free, 2 paid), lock level, list index. */
    public String title;
    public String rateText;
    public String timeText;
    public int unitId;
    public int kind;
    public int accessLevel;
    public int index;
}
