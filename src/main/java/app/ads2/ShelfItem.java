/*
 * A bookshelf entry: book id, cover, display name and path.
 */
package app.ads2;

public final class ShelfItem {
    public int id;
    public String cover;
    public String name;
    public String path;
}
