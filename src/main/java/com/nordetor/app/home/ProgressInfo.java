package com.nordetor.app.home;

import java.util.ArrayList;

/**
 * Mutable record of progress and media details for one item; fields start as empty strings or
 * zero, never null. reset restores those same defaults so one instance can be reused.
 */
public final class ProgressInfo {
    public int count = 0;
    public String title = "";
    public String subtitle = "";
    public String message = "";
    public String status = "";
    public String unit = "";
    public String word = "";
    public String phonetic = "";
    public String audioUrl = "";
    public String displayText = "";
    public int wordId = 0;
    public String audioName = "";
    public String imageName = "";
    public String imageUrl = "";
    public String videoName = "";
    public String videoUrl = "";
    /**
     * Final, so reset clears it in place; any reference held elsewhere sees the emptied list
     * rather than a new one.
     */
    public final ArrayList items = new ArrayList<>();

    public void reset() {
        count = 0;
        title = "";
        subtitle = "";
        message = "";
        status = "";
        unit = "";
        word = "";
        phonetic = "";
        audioUrl = "";
        displayText = "";
        wordId = 0;
        audioName = "";
        imageName = "";
        imageUrl = "";
        videoName = "";
        videoUrl = "";
        items.clear();
        // Trimming after clear also releases the spare capacity of the emptied list.
        items.trimToSize();
    }
}
