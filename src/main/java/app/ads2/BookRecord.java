/*
 * A picture-book record that holds book fields (intro, cover, label, id, title, category, author,
 * status) and word fields, whose strings start empty rather than null.
 */
package app.ads2;

public final class BookRecord {
    public String intro;
    public String cover;
    public String label;
    public int id;
    public String title;
    public String category;
    public String author;
    public String status;
    // A picture-book word (hbwords reply, wordtype "wd"; see hbWordList).
    public String word = "";
    public String meaning = "";
    public String phonetic = "";
    public String imageName = "";
    public String imageUrl = "";
    public String audioUrl = "";
    public String sentence = "";
}
