package com.nordetor.app.home;

/**
 * Plain holder of fields with no logic or defaults.
 */
public final class HomeItem {
    public String[] images;
    public String title;
    public String localPath;
    public String packageName;
    public String url;
    public String filename;
}
