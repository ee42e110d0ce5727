/*
 * Data holder pairing a title with an untyped list of books.
 */
package com.nordetor.app.home;

import java.util.ArrayList;

public final class CategoryGroup {
    public String title;
    public ArrayList books;
}
