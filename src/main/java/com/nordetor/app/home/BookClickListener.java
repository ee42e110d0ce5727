package com.nordetor.app.home;

import android.view.View;
import android.widget.AdapterView;

import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.utilitis.ConfirmDialog;

/**
 * A tap on a textbook of the select-book grid asks for confirmation; HomeImageCallback then
 * (request code 8) stores the book and restarts at Advert. It reads fragment and book from this
 * listener, its payload.
 */
public final class BookClickListener implements AdapterView.OnItemClickListener {
    public final selectBook fragment;
    public BookInfo book;

    public BookClickListener(selectBook fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        book = (BookInfo) fragment.books.get(position);
        if (book == null || book.code <= 0)
            return;
        HomeImageCallback callback = new HomeImageCallback(8);
        callback.payload = this;
        new ConfirmDialog(fragment.activity, "确定选择课本“" + book.word + " " + book.pronunciation + "”吗？",
                "选择课本", 8, callback).show();
    }
}
