package com.nordetor.player.video;

/**
 * One timed sentence of a video (a row of the videotrack reply) with the read-along state of the
 * user: the own recording and its score.
 */
public final class PlayItem {
    /** true while the sentence is the highlighted one in the list */
    public boolean selected;
    /** the sentence number the server gives; the recording is named after it */
    public int index;
    /** English text */
    public String text = "";
    /** Chinese translation */
    public String translation = "";
    /** the reference the scorer compares the recording with */
    public String url = "";
    /** start and end in seconds; an end below 0.001 runs to the end of the media */
    public double startTime;
    public double endTime;
    /** score type; 0 means the sentence is not scored */
    public int count;
    /** 1 English only, 2 Chinese only, anything else both */
    public int displayMode;
    /** shields earned (0..5); -1 while not scored yet */
    public int shieldLevel = -1;
    public String scoreValue = "";
    public String scoreComment = "";
    /** base name of the own recording in the temp folder (user id + "_" + fileName) */
    public String fileName = "";
    /** the own recording as wav */
    public String filePath = "";
}
