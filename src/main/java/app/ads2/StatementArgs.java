package app.ads2;

/**
 * One page of a point-reading unit (funcid 153 row): areas holds one Object[16] per text box.
 */
public final class StatementArgs {
    public int id;
    public Object[] areas;
    public String fileName;
    public String url;
    public int pageNo;
    public int done;
}
