package com.nordetor.app.home;

/**
 * Plain data holder for one home entry. No field has a default.
 */
public final class HomeItem {
    public String icon;
    public String title;
    public String[] tags;
    public String description;
    public String status;
    public String targetId;
}
