package app.wechat;

/**
 * One device an account has signed in on: its authorisation level (2 and above: the device the
 * purchase belongs to), device id, expiry date "yyyy-MM-dd", and whether it is the one picked.
 */
public final class DeviceRecord {
    public int level;
    public String deviceId = "";
    public String expireDate = "";
    public boolean checked;
}
