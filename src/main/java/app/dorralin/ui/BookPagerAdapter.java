/*
 * Supplies pre-built page views to a ViewPager, where each view is tagged with a ChapterGroup: its
 * groupId names the cached page image file and its items fill the word list. When a page is
 * instantiated, the adapter attaches the view, loads the image from disk or starts a download, and
 * binds a fresh WordListAdapter that it also stores on the group. destroyItem removes the view at
 * the same position, so pageViews must keep its order while the pager uses it.
 */
package app.dorralin.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import adapter.BitmapImageCallback;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbMain;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.ImageLoadTask;
import app.ads2.ChapterGroup;
import androidx.viewpager.widget.PagerAdapter;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * Book pager adapter.
 */
public final class BookPagerAdapter extends PagerAdapter {
    public final hbMain main;
    /**
     * Raw list of View objects, one per page; getCount and both item callbacks index it by
     * position.
     */
    public final ArrayList pageViews;

    /**
     * Constructor.
     *
     * @param main hbMain instance
     * @param pageViews Book pages
     */
    public BookPagerAdapter(hbMain main, ArrayList pageViews) {
        super();
        this.main = main;
        this.pageViews = pageViews;
    }

    @Override
    public final int getCount() {
        return pageViews.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the view itself, because instantiateItem returns that view.
        return view == o;
    }

    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView((View) pageViews.get(position));
        View view = (View) pageViews.get(position);
        // The tag must be a ChapterGroup set when the page views were built; any other type fails
        // this cast.
        ChapterGroup chapterGroup = (ChapterGroup) view.getTag();
        ImageView imageView = view.findViewById(R.id.ivhbPage);
        RelativeLayout rlWordlist = view.findViewById(R.id.rlWordlist);
        // The word list panel shows only on the last page, and its button opens the book's word
        // list as the menu does.
        if (position == main.pageViews.size() - 1) {
            rlWordlist.setVisibility(View.VISIBLE);
            Button btWordList = view.findViewById(R.id.btWordlist);
            btWordList.setOnClickListener(new DorralinMainListListener(main));
        } else {
            rlWordlist.setVisibility(View.GONE);
        }
        ListView lvWordList = view.findViewById(R.id.lvTextlist);
        // No separator is added between imageDir and groupId, e.g. imageDir "/x/img/" and groupId
        // 7 give "/x/img/7".
        String filePath = main.imageDir + chapterGroup.groupId;
        File imageFile = new File(filePath);
        // A non-empty local image is decoded directly; otherwise it is downloaded from summary
        // into filePath on the cached executor.
        if (imageFile.exists() && imageFile.isFile() && imageFile.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            imageView.setImageBitmap(bitmap);
        } else {
            new ImageLoadTask(new BitmapImageCallback(imageView, 3))
                    .executeOnExecutor(HttpPostTask.cachedExecutor, chapterGroup.summary, filePath);
        }
        // A new adapter replaces any earlier one on the group each time the page is instantiated,
        // so the group always points at the adapter bound to the current list.
        chapterGroup.adapter = new WordListAdapter(main, main.activity, chapterGroup.items,
                chapterGroup);
        lvWordList.setAdapter(chapterGroup.adapter);
        return view;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the view and its ChapterGroup stay in pageViews, so the page can
        // be instantiated again later.
        container.removeView((View) pageViews.get(position));
    }
}
