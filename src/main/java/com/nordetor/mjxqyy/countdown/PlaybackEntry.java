package com.nordetor.mjxqyy.countdown;

/** One word of the word-memorising list (abdcwords reply row), also shown by ReadDialog and SpellDialog. */
public final class PlaybackEntry {
    public int id;
    public int unitId;
    public String english = "";
    public String chinese = "";
    public String phonetic = "";
    public String audio0File = "";
    public String audio0Url = "";
    public String audio1File = "";
    public String audio1Url = "";
    public String imageFile = "";
    public String imageUrl = "";
    public int level;
}
