/*
 * Plain holder for one book-list row, filled field by field from a JSON array.
 */
package com.nordetor.app.home;

public final class BookInfo {
    public int code;
    public String word;
    public String example;
    public int frequency;
    public String pronunciation;
    public String translation;
    public String partOfSpeech;
}
