package app.ads2;

/**
 * Plain holder; every field, including params, starts null or zero.
 */
public final class StatementArgs {
    public int offset;
    public Object[] params;
    public String tag;
    public String message;
    public int code;
    public int count;
}
