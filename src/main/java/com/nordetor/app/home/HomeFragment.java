/*
 * Builds the home screen: a grid of study functions, an auto-advancing advert banner and a toolbar
 * of shortcuts, each shown or hidden from the numeric fields of MainApp.adManager and
 * MainApp.settings. onViewCreated looks up the views, creates the grid adapter, asks for the unit
 * list when none is loaded, builds banner pages from stored advert images and wires the toolbar,
 * then calls refreshItems. refreshItems rebuilds the shared items list from scratch in a fixed
 * order and notifies the adapter, and onRequestResult stores a received unit list and calls it
 * again. The banner timer started here is cancelled in onDestroyView.
 */
package com.nordetor.app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.diandu.ViewPagerAdapter;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;
import com.nordetor.mjxqyy.utilitis.PagerIndicator;
import com.nordetor.mjxqyy.view.AutoRowHeightGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment {
    /**
     * Eleven background drawables, reachable by index 0 to 10.
     */
    public static final int[] itemBackgrounds = {
            R.drawable.img_bg_item01,
            R.drawable.img_bg_item02,
            R.drawable.img_bg_item03,
            R.drawable.img_bg_item04,
            R.drawable.img_bg_item05,
            R.drawable.img_bg_item06,
            R.drawable.img_bg_item07,
            R.drawable.img_bg_item08,
            R.drawable.img_bg_item09,
            R.drawable.img_bg_item10,
            R.drawable.img_bg_item11
    };

    /**
     * Grid entries of type BookInfo2, rebuilt by refreshItems; it must exist before refreshItems
     * runs, so it is created in onViewCreated.
     */
    public ArrayList items;

    public LayoutInflater layoutInflater;
    public LinearLayout toolbarLayout, exerBookLayout, gamesLayout, wordBookLayout, dictionaryLayout;
    public RelativeLayout advLayout;

    public FunctionAdapter functionAdapter;


    /**
     * One full-size image page per advert whose image file is on disk; its size drives the pager,
     * the indicator and the banner runnable.
     */
    public ArrayList<ImageView> bannerViews;
    public ViewPager bannerPager;
    /**
     * Both stay null when no advert image qualifies, which is why onDestroyView checks handler
     * first.
     */
    public Handler handler;
    public PagerIndicator bannerIndicator;
    public DialogCallbacks.BannerRunnable bannerRunnable;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;

        // The key is set before the view exists so the base fragment sees it as soon as the view
        // is created.
        this.pageKey = "HOME";

        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending runnable stops it from firing against a destroyed view; with no
        // banners nothing was posted.
        if (handler != null) {
            handler.removeCallbacks(bannerRunnable);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitles(MainApp.adManager.bookTitle, MainApp.adManager.author);

        if (rootView != null) {
            toolbarLayout = rootView.findViewById(R.id.llToolbar);
            exerBookLayout = rootView.findViewById(R.id.llExerBook);
            gamesLayout = rootView.findViewById(R.id.llGames);
            wordBookLayout = rootView.findViewById(R.id.llWordBook);
            dictionaryLayout = rootView.findViewById(R.id.llDictionary);
            advLayout = rootView.findViewById(R.id.rladvs);


            AutoRowHeightGridView gvFunctions = rootView.findViewById(R.id.gvFunctions);
            items = new ArrayList();
            // The adapter is built with this fragment before refreshItems fills items, so the
            // first notify finds it in place.
            functionAdapter = new FunctionAdapter(this, 0);
            gvFunctions.setAdapter(functionAdapter);
            gvFunctions.setOnItemClickListener(new adapter.ItemClickRouter(7, this));
        }

        // the unit list is not loaded yet: request it
        if (MainApp.adManager.units == null || MainApp.adManager.units.size() <= 0) {
            HttpPostTask apiTask = new HttpPostTask(activity);
            apiTask.fetchAllUnits(String.valueOf(100));
        }

        bannerViews = new ArrayList<ImageView>();
        ArrayList<app.ads2.NoteRecord> records = MainApp.settings.adverts;
        if (records != null) {
            for (app.ads2.NoteRecord adv : records) {
                // Only levels above 100 become banners: level 100 is skipped, 101 is kept if its
                // image exists.
                if (adv.level > 100) {
                    // Images are read from the advs folder under the app files directory by the
                    // record's fileName; a record with no file there is skipped silently.
                    String advPicPath = MainApp.filesDirPath + "/advs/" + adv.fileName;
                    File adImageFile = new File(advPicPath);
                    if (adImageFile.exists()) {
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageURI(Uri.fromFile(adImageFile));

                        // Each page carries its own record, so a tap acts on the advert shown on
                        // that page.
                        imageView.setOnClickListener(new AdvClickListener(this, adv));

                        bannerViews.add(imageView);
                    }
                }
            }
        }
        int viewCount = bannerViews.size();
        // With at least one page the pager, dot indicator and timer are set up; with none the
        // whole advert area is hidden instead.
        if (viewCount > 0) {
            bannerPager = (ViewPager) rootView.findViewById(R.id.vpBanner);
            ViewPagerAdapter adapter = new ViewPagerAdapter(this, 2);
            bannerPager.setAdapter(adapter);
            bannerPager.addOnPageChangeListener(new PageChangeListener(1, this));
            bannerPager.setCurrentItem(0);

            bannerIndicator = view.findViewById(R.id.piBanner);
            // The indicator gets the page count and dot size by field, so invalidate is needed to
            // redraw it with the new values.
            bannerIndicator.count = viewCount;
            bannerIndicator.dotSize = 30;
            bannerIndicator.invalidate();

            handler = new Handler();
            bannerRunnable = new DialogCallbacks.BannerRunnable(viewCount, 3, this);
            // The first automatic page change is due 5000 ms after the view is created; the
            // runnable gets the page count and this fragment.
            handler.postDelayed(bannerRunnable, 5000);
        } else {
            advLayout.setVisibility(View.GONE);
        }

        // Runs after the banner setup and before the toolbar wiring, using the views found above.
        refreshItems();

        // The toolbar appears only once a book is chosen (bookId above 0); otherwise it is hidden
        // and none of its listeners are set.
        if (MainApp.adManager.bookId > 0) {
            if (MainApp.adManager.position > 0) {
                // With position 0 or less the exercise entry is hidden rather than given a
                // listener.
                exerBookLayout.setOnClickListener(new StartExerciseClickListener(this));
            } else {
                exerBookLayout.setVisibility(View.GONE);
            }

            // Games and the word book share the same progress test, so both show or both hide.
            if (MainApp.adManager.progress > 0) {
                gamesLayout.setVisibility(View.VISIBLE);
                gamesLayout.setOnClickListener(new LoginState(this));
            } else {
                gamesLayout.setVisibility(View.GONE);
            }

            if (MainApp.adManager.progress > 0) {
                wordBookLayout.setVisibility(View.VISIBLE);
                wordBookLayout.setOnClickListener(new WordBookClickListener(this));
            } else {
                wordBookLayout.setVisibility(View.GONE);
            }

            dictionaryLayout.setOnClickListener(new DictionaryNavListener(this));


            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears and rebuilds the function grid in a fixed order, adding an entry only when its gating
     * field on MainApp.adManager is above 0, then notifies the adapter. It needs rootView, items
     * and functionAdapter from onViewCreated, so it must not run before that.
     */
    public void refreshItems() {
        Button btGoSelectBook = rootView.findViewById(R.id.btGoSelectBook);
        // The select-book button shows only when no book is chosen yet and at least one book
        // exists, e.g. bookId 0 with bookTotal 3.
        if (MainApp.adManager.bookId == 0 && MainApp.settings.bookTotal > 0) {
            btGoSelectBook.setVisibility(View.VISIBLE);
            btGoSelectBook.setOnClickListener(new SelectBookClickListener(this));
        } else {
            btGoSelectBook.setVisibility(View.GONE);
        }

        // Emptying and trimming first means repeated calls never duplicate entries.
        items.clear();
        items.trimToSize();

        // Each entry's studied text comes from the private "YSMJFiles" preferences, with a default
        // text when the key is absent.
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);

        if (MainApp.adManager.totalPages > 0) {
            // On each entry, bookId holds the title, bookName the subtitle, coverUrl the studied
            // text and price the navigation destination id.
            BookInfo2 book = new BookInfo2();
            book.bookId = "课本点读";
            book.bookName = "课本图片点读，点哪读哪";
            // The key uses the entry's current index, not its kind: with totalPages 0 but progress
            // 1, the word entry is first and reads "ItemStudied0".
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_diandu;
            items.add(book);
        }

        if (MainApp.adManager.progress > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "单词学习";
            book.bookName = "读音释义例句，趣背单词";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_wordunit;
            items.add(book);
        }

        // The dictation entry needs either progress or a chosen book, so it can show without the
        // word entries.
        if (MainApp.adManager.progress > 0 || MainApp.adManager.bookId > 0) {
            BookInfo2 book2 = new BookInfo2();
            book2.bookId = "听写助手";
            book2.bookName = "自动诵读录音，纸质练习";
            book2.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book2.price = R.id.id_dictationunit;
            items.add(book2);
        }


        // Set on every refresh, whichever entries are added.
        MainApp.adsPaused = true;

        if (MainApp.adManager.progress > 0) {
            BookInfo2 book2 = new BookInfo2();
            book2.bookId = "爱背单词";
            book2.bookName = "疯狂背单词，熟悉为止";
            book2.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book2.price = R.id.id_abdcunit;
            items.add(book2);
        }

        // Both letter entries are gated by bookmarkPage and always appear together.
        if (MainApp.adManager.bookmarkPage > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "趣学字母";
            book.bookName = "代表性单词学字母";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_letterunit;
            items.add(book);
        }

        if (MainApp.adManager.bookmarkPage > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "字母入门";
            book.bookName = "字母发音拼写，笔画顺序";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_letterinduction;
            items.add(book);
        }

        if (MainApp.adManager.position > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "同步练习";
            book.bookName = "单元同步习题，海量题库";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_exerciseunit;
            items.add(book);
        }

        if (MainApp.adManager.fontSize > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "绘本故事";
            book.bookName = "精美图画故事，拓展阅读";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_huibenhome;
            items.add(book);
        }

        if (MainApp.adManager.score > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "自然拼读";
            book.bookName = "字母联系发音，看就能读";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_pinduhome;
            items.add(book);
        }

        if (MainApp.adManager.bookLevel > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "国际音标";
            book.bookName = "标准音标，掌握发音基础";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_phonetichome;
            items.add(book);
        }

        if (MainApp.adManager.pageIndex > 0) {
            BookInfo2 book = new BookInfo2();
            book.bookId = "经典童谣";
            book.bookName = "经典儿歌童谣，边学边唱";
            book.coverUrl = sharedPreferences.getString("ItemStudied" + items.size(), "您还没开始学习。");
            book.price = R.id.id_rhymehome;
            items.add(book);
        }

        // Without this call the grid keeps showing the previous entries after the list is rebuilt.
        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestResult(int code, String msg, JSONArray units, String catalog) {
        // Any other code, or a null array, leaves the stored units and the grid unchanged.
        if (code == 100 && units != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds UnitInfo objects rather than maps.
            MainApp.adManager.units = gson.fromJson(units.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {
            }.getType());
            refreshItems();
        }
    }

}
