/*
 * Supplies the cells of three different grids from one adapter: the kind fixed at construction
 * picks both the list read from the host fragment and the layout each cell is built from. getCount
 * and getItem both go through items(), so the grid follows whatever list the host holds at that
 * moment. Each branch of getView keeps a BookItemHolder in the view's tag, so views are inflated
 * only when the grid has none to recycle. For the textbook grid a cover is decoded from the host's
 * cache directory when the file is there, and otherwise handed to an ImageLoadTask with its
 * address and cache path.
 */
package com.nordetor.app.home;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads2.BaseRecord;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.games.gameUnit;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter of three screens, chosen by kind: 0 the home function grid (HomeFragment.items of
 * BookInfo2), 1 the textbook grid (selectBook.books of BookInfo), 2 the game units
 * (gameUnit.units of BaseRecord).
 */
public final class FunctionAdapter extends BaseAdapter {
    /**
     * The fragment the lists are read from; it must be the class that kind expects, or the casts
     * in items() and getView throw ClassCastException.
     */
    public final BaseFragment host;
    public final int kind;

    public FunctionAdapter(BaseFragment host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    /**
     * Reads the host's field on every call instead of keeping a copy, so a list the host replaces
     * is seen at once. Any kind other than 0 or 1 is treated as the game units.
     */
    public final ArrayList items() {
        switch (kind) {
            case 0:
                return ((HomeFragment) host).items;
            case 1:
                return ((selectBook) host).books;
            default:
                return ((gameUnit) host).units;
        }
    }

    @Override
    public final int getCount() {
        ArrayList list = items();
        // A host whose list is still null shows an empty grid instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are only positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (kind) {
            case 0: {
                BookItemHolder holder;
                // Only a new cell is inflated and searched; a recycled one gets its holder back
                // from the tag, which spares the findViewById calls.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_function, parent, false);
                    holder = new BookItemHolder();
                    holder.textView = view.findViewById(R.id.tvTitle);
                    holder.secondTextView = view.findViewById(R.id.tvSubtitle);
                    holder.imageView = view.findViewById(R.id.ivIcon);
                    view.setTag(holder);
                } else {
                    holder = (BookItemHolder) view.getTag();
                }
                // bookId holds the title, bookName the summary and coverUrl the study state.
                BookInfo2 item = (BookInfo2) getItem(position);
                holder.textView.setText(item.bookId);
                holder.secondTextView.setText(item.bookName);
                ((TextView) view.findViewById(R.id.tvStudy)).setText(item.coverUrl);
                // The backgrounds cycle through the grid.
                holder.textView.setBackgroundResource(HomeFragment.itemBackgrounds[position % HomeFragment.itemBackgrounds.length]);
                return view;
            }
            case 1: {
                BookItemHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_selectbook, parent, false);
                    holder = new BookItemHolder();
                    holder.imageView = view.findViewById(R.id.ivCover);
                    holder.textView = view.findViewById(R.id.tvBookName);
                    holder.secondTextView = view.findViewById(R.id.tvBookSub);
                    view.setTag(holder);
                } else {
                    holder = (BookItemHolder) view.getTag();
                }
                selectBook fragment = (selectBook) host;
                // Row of reply 62: word is the name, pronunciation the grade, partOfSpeech the
                // cover file and example its address.
                BookInfo book = (BookInfo) getItem(position);
                holder.textView.setText(book.word);
                holder.secondTextView.setText(book.pronunciation);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // When the host has measured an item size, the cover takes it as its height so all
                // cells match; zero or less keeps the layout's own height.
                if (fragment.itemSize > 0 && params != null) {
                    params.height = fragment.itemSize;
                    holder.imageView.setLayoutParams(params);
                }
                // Clears the picture a recycled cell may still show from another book, so it does
                // not linger while the new cover loads or when this book has none.
                holder.imageView.setImageBitmap(null);
                // An empty cover file name means no cover, and the cell stays blank.
                if (book.partOfSpeech.length() > 0) {
                    // The path is a plain concatenation, so cacheDir must end with a separator for
                    // the file to sit inside that directory.
                    String path = fragment.cacheDir + book.partOfSpeech;
                    File file = new File(path);
                    // A zero-length file counts as missing, so an empty file left behind is
                    // fetched again.
                    if (file.exists() && file.length() > 0) {
                        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    } else if (book.example.length() > 3) {
                        // The task runs on HttpPostTask.cachedExecutor instead of through
                        // execute(), which on current Android runs tasks one at a time.
                        new ImageLoadTask(holder)
                                .executeOnExecutor(HttpPostTask.cachedExecutor, book.example, path);
                    }
                }
                return view;
            }
            default: {
                BookItemHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_gameunit, parent, false);
                    holder = new BookItemHolder();
                    holder.textView = view.findViewById(R.id.tvTitle);
                    holder.secondTextView = view.findViewById(R.id.tvRate);
                    view.setTag(holder);
                } else {
                    holder = (BookItemHolder) view.getTag();
                }
                BaseRecord unit = (BaseRecord) getItem(position);
                holder.textView.setText(unit.title);
                // Rate and time share one line, joined by two spaces.
                holder.secondTextView.setText(unit.rateText + "  " + unit.timeText);
                return view;
            }
        }
    }
}
