/*
 * Plain data holder for one book's id, name, cover address and integer price.
 */
package com.nordetor.app.home;

public final class BookInfo2 {
    public String bookId;
    public String bookName;
    public String coverUrl;

    public int price;
}
