/*
 * Builds the home screen for the current book held in MainApp.curBook: a grid of study features,
 * an auto-scrolling advertisement banner and a row of toolbar shortcuts. onViewCreated wires every
 * view, asks for the book's unit list when none is cached, and builds banner pages from ad images
 * already saved on disk. The reply arrives in onJsonResponse, which stores the units and calls
 * refreshItems again. refreshItems fills functionItems, which FunctionAdapter draws and
 * ItemClickListener turns into navigation, so the list index is shared by the grid, the saved
 * study status and the click handler.
 */
package com.nordetor.mjxqyy.columns;

import lib.base.app.NoPermissionDialog;
import lib.base.app.helper.BaseFragment;
import lib.base.app.helper.RequestSender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.userdata.BookInfo;
import com.nordetor.mjxqyy.userdata.UserInfo;
import com.nordetor.mjxqyy.utilitis.PagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends BaseFragment {

    /**
     * Stored in onCreateView so that FunctionAdapter.getView can inflate grid cells later.
     */
    public LayoutInflater inflater;
    public ArrayList<FunctionItem> functionItems;
    public FunctionAdapter functionAdapter;
    public Handler handler;
    public Runnable autoScrollTask;

    /**
     * Title backgrounds for grid cells, used in turn by list position modulo 11, so the count here
     * must stay 11.
     */
    public static final int[] itemBackgrounds = {
            R.drawable.img_bg_item01, R.drawable.img_bg_item02, R.drawable.img_bg_item03,
            R.drawable.img_bg_item04, R.drawable.img_bg_item05, R.drawable.img_bg_item06,
            R.drawable.img_bg_item07, R.drawable.img_bg_item08, R.drawable.img_bg_item09,
            R.drawable.img_bg_item10, R.drawable.img_bg_item11
    };

    public LinearLayout toolbarLayout;
    public LinearLayout exerBookLayout;
    public LinearLayout gamesLayout;
    public LinearLayout wordBookLayout;
    public LinearLayout dictionaryLayout;


    public ViewPager viewPager;
    public RelativeLayout bannerContainer;
    /**
     * ImageViews built once in onViewCreated; BannerAdapter hands out these same instances as
     * pages.
     */
    public List<ImageView> bannerViews;
    public PagerIndicator indicator;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapter, which has no inflater of its own.
        this.inflater = inflater;
        title = "HOME";
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs MainApp.curBook to be set before this fragment is shown.
        activity.setTitleInfo(MainApp.curBook.m_BookName, MainApp.curBook.m_GradeSem);

        // functionItems and functionAdapter are created only inside this block, and refreshItems
        // below and onJsonResponse both rely on them.
        if (rootView != null) {
            toolbarLayout = rootView.findViewById(R.id.llToolbar);
            exerBookLayout = rootView.findViewById(R.id.llExerBook);
            gamesLayout = rootView.findViewById(R.id.llGames);
            wordBookLayout = rootView.findViewById(R.id.llWordBook);
            dictionaryLayout = rootView.findViewById(R.id.llDictionary);

            bannerContainer = rootView.findViewById(R.id.rladvs);

            GridView gridView = rootView.findViewById(R.id.gvFunctions);
            functionItems = new ArrayList<>();
            functionAdapter = new FunctionAdapter();
            gridView.setAdapter(functionAdapter);
            gridView.setOnItemClickListener(new ItemClickListener());
        }

        // Requests units only when none are cached. The mark 100 sent here is the value
        // onJsonResponse checks to recognise the reply.
        if(MainApp.curBook.m_unitlist == null || MainApp.curBook.m_unitlist.size() <= 0) {
            RequestSender requestSender = new RequestSender(activity);
            requestSender.requestUnitList(String.valueOf(100));
        }

        bannerViews = new ArrayList<>();
        if(MainApp.curUser.advList != null) {
            for (UserInfo.advInfo adv : MainApp.curUser.advList) {
                // Only ads with advtype above 100 go in the home banner, and only if the image
                // file already exists under dataDir/advs; this method never downloads one.
                if (adv.advtype > 100) {
                    String savefile = MainApp.dataDir + "/advs/" + adv.advertimg;
                    File file = new File(savefile);
                    if(file.exists()) {
                        ImageView imageView = new ImageView(activity);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(params);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageURI(Uri.fromFile(file));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The LogTimes parameter is optional; when it is absent only the
                                // adLinksDisabled flag can block the link.
                                String logintimesStr = MainApp.curUser.paraList.get("LogTimes");
                                // Ad links open only when not disabled and the login count has reached "LogTimes"
                                if(MainApp.adLinksDisabled || (logintimesStr != null && MainApp.curUser.Logintimes < Integer.parseInt(logintimesStr))) {
                                    return;
                                }
                                // opentype 0 opens advertlink in whatever app handles ACTION_VIEW,
                                // opentype 1 treats it as a package name for the in-app market
                                // screen, and any other value does nothing. In both cases a link
                                // of three characters or fewer is ignored.
                                switch (adv.opentype) {
                                    default:
                                        break;
                                    case 0: {
                                        if(adv.advertlink.length() > 3) {
                                            Uri webPage = Uri.parse(adv.advertlink);
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
                                            startActivity(webIntent);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if(adv.advertlink.length() > 3) {
                                            Bundle args = new Bundle();
                                            args.putString("packagename", adv.advertlink);
                                            activity.navController.navigate(R.id.id_AppMarket, args);
                                        }
                                    }
                                }
                            }
                        });
                        bannerViews.add(imageView);
                    }
                }
            }
        }
        // Captured as final so the auto-scroll runnable can wrap around without looking up the
        // list again.
        final int size = bannerViews.size();
        if(size > 0) {
            viewPager = rootView.findViewById(R.id.vpBanner);
            viewPager.setAdapter(new BannerAdapter());
            viewPager.addOnPageChangeListener(new PageChangeListener());
            viewPager.setCurrentItem(0);

            indicator = view.findViewById(R.id.piBanner);
            // The indicator draws one dot for each banner page, 30 units apart; invalidate forces
            // a redraw with the new count.
            indicator.count = size;
            indicator.spacing = 30;
            indicator.invalidate();

            // Advance the banner every 5 seconds, wrapping back to the first page
            final int delay = 5000;
            // The runnable posts itself again after each step, so it keeps running until
            // onDestroyView removes it. Example with 3 pages on page 2: nextItem is 3, which is
            // not below size, so it resets to 0.
            handler = new Handler();
            handler.postDelayed(autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    int nextItem = viewPager.getCurrentItem() + 1;
                    if(nextItem >= size) nextItem = 0;
                    viewPager.setCurrentItem(nextItem);
                    handler.postDelayed(this, delay);
                }
            }, delay);
        } else {
            // With no usable ad images, the whole banner area is hidden and handler stays null.
            bannerContainer.setVisibility(View.GONE);
        }

        // Fills the grid from flags already on curBook; if units are still loading, onJsonResponse
        // calls this again.
        refreshItems();

        // A book ID of 0 hides the toolbar, and ItemClickListener shows a permission dialog for
        // that case.
        if(MainApp.curBook.m_BookID > 0) {
            if (MainApp.curBook.m_Hasexercise > 0) {
                exerBookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.prepareNavigation();
                        // The exercise book opens at the unit stored for it, not the unit last
                        // used elsewhere.
                        MainApp.curBook.m_CurrentUnit = MainApp.curBook.m_exerBookUnit;
                        activity.navController.navigate(R.id.id_exerbook);
                    }
                });
            } else {
                exerBookLayout.setVisibility(View.GONE);
            }

            // Games and the word book are both gated on m_Hasword; no flag of their own is
            // checked.
            if (MainApp.curBook.m_Hasword > 0) {
                gamesLayout.setVisibility(View.VISIBLE);
                gamesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.prepareNavigation();
                        activity.navController.navigate(R.id.id_gamehome);
                    }
                });
            } else {
                gamesLayout.setVisibility(View.GONE);
            }

            if (MainApp.curBook.m_Hasword > 0) {
                wordBookLayout.setVisibility(View.VISIBLE);
                wordBookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.prepareNavigation();
                        MainApp.curBook.m_CurrentUnit = MainApp.curBook.m_wordBookUnit;
                        activity.navController.navigate(R.id.id_wordbook);
                    }
                });
            } else {
                wordBookLayout.setVisibility(View.GONE);
            }

            // Unlike the other shortcuts, the dictionary is opened without calling
            // prepareNavigation first.
            dictionaryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.navController.navigate(R.id.id_dictionary);
                }
            });

            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJsonResponse(int mark, String callName, JSONArray resultArray, String savedfile, byte[] bytes) {
        // Other marks and null results are ignored. Gson maps each JSON element of the array to a
        // BookInfo.UnitInfo, replacing any earlier list.
        if(mark == 100 && resultArray != null) {
            MainApp.curBook.m_unitlist = new Gson().fromJson(resultArray.toString(), new TypeToken<ArrayList<BookInfo.UnitInfo>>() {}.getType());
            refreshItems();
        }
    }

    /**
     * Rebuilds the grid from scratch in a fixed order, and each entry appears only when its book
     * flag is positive. Each item's saved status is read with the key "ItemStudied" plus its index
     * at that moment. Example: a book with letters but no words or dictation skips the first three
     * entries, so the first letter entry reads "ItemStudied0". Changing the order or the flags
     * therefore changes which saved status each item shows.
     */
    public final void refreshItems() {
        functionItems.clear();
        functionItems.trimToSize();
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        if(MainApp.curBook.m_Hasword > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "单词学习";
            item.subtitle = "读音释义例句，趣背单词";
            // Falls back to the default string when nothing has been saved under this index.
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_wordunit;
            functionItems.add(item);
        }
        // Dictation appears when either words or dictation audio (m_Hasdiandu2) is available.
        if(MainApp.curBook.m_Hasword > 0 || MainApp.curBook.m_Hasdiandu2 > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "听写助手";
            item.subtitle = "自动诵读录音，纸质练习";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_dictationunit;
            functionItems.add(item);
        }
        // Set on every call, whatever the book flags are, once the first two entries have been
        // decided.
        MainApp.homeItemsReady = true;
        if(MainApp.curBook.m_Hasword > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "爱背单词";
            item.subtitle = "疯狂背单词，熟悉为止";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_abdcunit;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasletter > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "趣学字母";
            item.subtitle = "代表性单词学字母";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_letterunit;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasletter > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "字母入门";
            item.subtitle = "字母发音拼写，笔画顺序";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_letterinduction;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasexercise > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "同步练习";
            item.subtitle = "单元同步习题，海量题库";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_exerciseunit;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Haspicturebook > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "绘本故事";
            item.subtitle = "精美图画故事，拓展阅读";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_huibenhome;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasspell > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "自然拼读";
            item.subtitle = "字母联系发音，能看就能读";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_pinduhome;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasphonetic > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "国际音标";
            item.subtitle = "标准音标，掌握发音基础";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_phonetichome;
            functionItems.add(item);
        }
        if(MainApp.curBook.m_Hasrhyme > 0) {
            FunctionItem item = new FunctionItem();
            item.title = "经典童谣";
            item.subtitle = "经典儿歌童谣，边学边唱";
            item.studyStatus  = sharedPreferences.getString(new StringBuilder().append("ItemStudied").append(functionItems.size()).toString(), "您还没开始学习。");
            item.targetId = R.id.id_rhymehome;
            functionItems.add(item);
        }
        // The adapter is told about the change only when at least one item was added.
        if(functionItems.size() > 0) functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-scroll loop so it does not keep paging a destroyed view; handler is null
        // when no banner was built.
        if(handler != null) handler.removeCallbacks(autoScrollTask);
    }

    /**
     * One grid entry: text shown in the cell, plus the navigation destination id opened on click.
     */
    public static class FunctionItem {
        public String title;
        public String subtitle;
        public String studyStatus;
        public int targetId;
    }

    /**
     * Reads functionItems directly, so its contents change whenever refreshItems runs.
     */
    public class FunctionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return functionItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers index functionItems themselves instead of going through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only once
            // per cell.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_function, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tvTitle);
                viewHolder.subtitleView = convertView.findViewById(R.id.tvSubtitle);
                viewHolder.studyView = convertView.findViewById(R.id.tvStudy);
                ImageView imageView = convertView.findViewById(R.id.ivIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            FunctionItem item = functionItems.get(position);
            viewHolder.titleView.setText(item.title);
            viewHolder.subtitleView.setText(item.subtitle);
            viewHolder.studyView.setText(item.studyStatus);
            // Backgrounds repeat every 11 cells; for example, position 12 gives index 1, the
            // second drawable.
            int index = position % 11;
            viewHolder.titleView.setBackgroundResource(itemBackgrounds[index]);
            return convertView;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public TextView studyView;
        }
    }

    public class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is the same index that refreshItems appended to the ItemStudied key for
            // this item.
            FunctionItem item = functionItems.get(position);
            if(item == null) return;
            // Without a purchased or selected book (ID 0), a dialog is shown and no navigation
            // happens.
            if(MainApp.curBook.m_BookID == 0) {
                NoPermissionDialog dialog = new NoPermissionDialog(activity);
                dialog.showDialog();
                return;
            }
            MainActivity mainActivity = activity;
            // Stored on the activity before navigating so the destination can tell which grid
            // entry opened it.
            mainActivity.itemPosition = position;
            mainActivity.prepareNavigation();
            activity.navController.navigate(item.targetId);
        }
    }

    /**
     * Pages are the prebuilt bannerViews, and each view is also its own page key.
     */
    public class BannerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(@Nullable View view, @Nullable Object o) {
            // instantiateItem returns the view itself, so a plain identity comparison is enough.
            return view == o;
        }

        @Override
        public int getCount() {
            return bannerViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A view can have only one parent, so destroyItem must remove it before it can be
            // added here again.
            container.addView(bannerViews.get(position));
            return bannerViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @Nullable Object object) {
            container.removeView(bannerViews.get(position));
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Passes the fractional scroll progress to the indicator so the dot moves during a swipe.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.position = position;
            indicator.offset = positionOffset;
            indicator.invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the indicator settles on the chosen page, including jumps made
            // by the auto-scroll runnable.
            indicator.position = position;
            indicator.offset = 0;
            indicator.invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
