/*
 * Shows the pages of the current unit in a swipeable pager, one image per page, loaded from local
 * files with a rounded outline drawn around each text area. onViewCreated reads the unit and
 * position from MainApp.adManager.currentUnit, builds every page view up front, and wires the
 * buttons and arrows. The pixel bounds of each area are written back into that area's entry.
 * setPlayMode, drawHighlights and markPageDone all act on the page the pager is showing, so they
 * depend on pager, pageViews, titleView and the buttons that onViewCreated sets up first.
 */
package com.nordetor.mjxqyy.diandu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ads2.StatementArgs;
import app.core.RequestParams;
import app.dispatch.TaskRunner;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.HttpPostTask;
import com.nordetor.mjxqyy.utilitis.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class trackFragment extends BaseFragment {

    /**
     * Created in onViewCreated with a TrackGestureListener bound to this fragment; no method shown
     * here reads it.
     */
    public GestureDetector gestureDetector;
    public Button btnRepeat;
    public Button btnSuccessive;
    public Button btnMyRead;
    /**
     * Its current item indexes both currentUnit.m_pagelist and pageViews, which share positions.
     */
    public ViewPager pager;
    public TextView titleView;
    /**
     * Each page's image path is this folder plus "/" plus the page's fileName.
     */
    public String pagesDir;
    /**
     * Reset to 0 in onViewCreated; the methods here take the page from pager.getCurrentItem()
     * instead.
     */
    public int currentPage;
    /**
     * Area indices read by drawHighlights: mode 3 fills every area between the two, in either
     * order, and modes 1 and 2 use only rangeEnd.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * setPlayMode sets this to 0, 1, 4 or 10; onViewCreated starts it at 0 without changing any
     * button background.
     */
    public int playMode;
    /**
     * speed, showTextMode and originalSound are read from the "YSMJFiles" preferences, defaulting
     * to 10, 0 and false.
     */
    public int showTextMode;
    public int speed;
    public boolean originalSound;
    /**
     * Holds one ImageView per entry of m_pagelist, in the same order. Pages with no usable file
     * still get an empty view, so index i always matches page i.
     */
    public ArrayList<View> pageViews;
    public int highScoreStreak;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageKey is inherited from BaseFragment and names this screen "PageTrack".
        pageKey = "PageTrack";
        return inflater.inflate(R.layout.fragment_tracks, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The null guard makes a second call a no-op, since the list is set to null once its views
        // are released.
        if (pageViews!=null) {
            for (Object v : pageViews) {
                ImageView iv = (ImageView) v;
                // Clearing the callback means the drawable no longer refers back to the view.
                if (iv.getDrawable() != null)
                    iv.getDrawable().setCallback(null);
                // Only a Bitmap held as the view's tag is recycled, and only if it has not been
                // recycled already.
                if (iv.getTag() instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) iv.getTag();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                iv.setImageDrawable(null);
                iv.setImageBitmap(null);
            }
            pageViews.clear();
            pageViews = null;
        }

        // Only a hint to the runtime to collect the released images; it does not guarantee a
        // collection.
        System.gc();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each guard sends the user back to the page list. The null unit is checked first, so the
        // size check below cannot dereference null.
        if (MainApp.adManager.currentUnit==null) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }

        if (MainApp.adManager.currentUnit.dianduPosition>=MainApp.adManager.currentUnit.m_pagelist.size()) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }
        // dianduPosition is the page the user opened; it fixes the title, the first pager item and
        // the arrow visibility.
        StatementArgs unitItem = MainApp.adManager.currentUnit.m_pagelist.get(MainApp.adManager.currentUnit.dianduPosition);

        if (unitItem==null) {
            activity.navController.navigate(R.id.id_diandupages);
            return;
        }

        pagesDir = RequestParams.buildPath(new StringBuilder().append(MainApp.filesDirPath).append("/book"), MainApp.adManager.bookId, "/pages");

        // The second title shows the page number of the selected entry, not of the pager's later
        // position.
        activity.setTitles("课本点读","第" + unitItem.pageNo + "页");

        currentPage=0;

        pager = (ViewPager) rootView.findViewById(R.id.vpTracks);
        ImageView ivPre=(ImageView) rootView.findViewById(R.id.ivPre);
        ImageView ivNext=(ImageView) rootView.findViewById(R.id.ivNext);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new NavigateToPagesListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new DialogOpenListener(this));

        SharedPreferences sharedPer = activity.getApplicationContext().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        speed=sharedPer.getInt("DDSpeed",10);
        showTextMode =sharedPer.getInt("DDShowTextMode",0);
        originalSound =sharedPer.getBoolean("DDOriginalSound",false);

        //init mode
        playMode =0;

        //创建页面视图
        GameTouchListener pageTouchListener=new GameTouchListener(0, this);
        gestureDetector = new GestureDetector(activity, new TrackGestureListener(0, this));


        // Every page is decoded now, not just the visible one, so memory grows with the page count
        // until onDestroyView releases the views.
        pageViews=new ArrayList();
        for(int i=0; i< MainApp.adManager.currentUnit.m_pagelist.size(); i++) {
            StatementArgs pageItem = MainApp.adManager.currentUnit.m_pagelist.get(i);
            ImageView iv = new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (pageItem!=null) {
                String pagePathLocal=pagesDir + "/" + pageItem.fileName;
                File file=new File(pagePathLocal);
                // A missing, non-regular or empty file leaves the view blank, but the view is
                // still added below to keep positions aligned.
                if (file.exists() && file.isFile() && file.length()>0) {
                    //原始图片
                    Bitmap bitmap0 = BitmapFactory.decodeFile(pagesDir + "/" + pageItem.fileName);
                    if (bitmap0 != null && pageItem.areas != null){
                        // The copy yields a mutable ARGB_8888 bitmap, which Canvas requires; a
                        // decoded bitmap may be immutable.
                        Bitmap bitmap = Bitmap.createBitmap(bitmap0);
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        //画笔
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();

                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        paint.setAntiAlias(true);//抗锯齿
                        paint.setStyle(Paint.Style.STROKE);//使用FILL会画出实心矩形
                        paint.setStrokeWidth(3);//线宽
                        paint.setColor(getResources().getColor(R.color.colorPrimary));
                        int leftX,leftY,rightX,rightY;
                        // Each area entry is an Object[] with normalized left, right, top and
                        // bottom fractions at indices 3 to 6. A wrong type or an array shorter
                        // than 13 throws, and the catch skips only that area.
                        for(int k=0;k<pageItem.areas.length;k++){
                            try{
                                Object[] textItem=(Object[]) pageItem.areas[k];
                                // The fraction is scaled by the bitmap size and truncated; for
                                // example, a width of 1000 and 0.125 give leftX 125.
                                leftX = (int) (bitmapWidth * (Double)textItem[3]);
                                rightX = (int) (bitmapWidth * (Double)textItem[4]);
                                leftY = (int) (bitmapHeight * (Double)textItem[5]);
                                rightY = (int) (bitmapHeight * (Double)textItem[6]);
                                // store the computed pixel bounds in the area entry
                                textItem[9]=leftX;textItem[10]=rightX;textItem[11]=leftY;textItem[12]=rightY;
                                RectF rect = new RectF(leftX, leftY, rightX, rightY);  //左上右下
                                // The corners use a 12-pixel radius on both axes, measured in
                                // bitmap pixels.
                                canvas.drawRoundRect(rect, 12.0f, 12.0f, paint);//画矩形
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        iv.setImageBitmap(bitmap);
                    } else {
                        // Without areas the decoded image is shown unchanged; if decoding failed
                        // this sets null and the view stays blank.
                        iv.setImageBitmap(bitmap0);
                    }
                }
            }
            iv.setOnTouchListener(pageTouchListener);
            pageViews.add(iv);
        }

        ViewPagerAdapter adapter=new ViewPagerAdapter(this, 0);
        pager.setAdapter(adapter);
        // Opening at dianduPosition lets the user start on the page chosen earlier while still
        // being able to swipe across the whole unit.
        pager.setCurrentItem(MainApp.adManager.currentUnit.dianduPosition);

        String pagePathLocal=pagesDir + "/" + unitItem.fileName;
        File fl=new File(pagePathLocal);
        // The title icon and text are set only when the current page's file is present. titleView
        // itself is always looked up.
        titleView = rootView.findViewById(R.id.tvTitle);
        if (fl.exists() && fl.isFile() && fl.length()>0) {
            //设置标题
            int done=unitItem.done;
            Drawable drawable;
            if (done==0) {
                drawable = activity.getDrawable(R.drawable.ic_done_u);
            } else {
                drawable = activity.getDrawable(R.drawable.ic_done_d);
            }
            if (drawable != null) {
                // setCompoundDrawables draws the drawable at its own bounds, so without these the
                // icon would have no size.
                drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16), getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
            }
            titleView.setCompoundDrawables(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
            titleView.setText(MainApp.adManager.currentUnit.unitname);
            // The TaskRunner runs later on the UI thread, after this setup method returns.
            titleView.post(new TaskRunner(8,this));
        }

        // The arrows are hidden at the ends. With 5 pages at position 4, ivNext is GONE and ivPre
        // is VISIBLE.
        ivPre.setVisibility((MainApp.adManager.currentUnit.dianduPosition==0? View.GONE: View.VISIBLE));
        ivNext.setVisibility((MainApp.adManager.currentUnit.dianduPosition==pageViews.size()-1? View.GONE: View.VISIBLE));
        ivPre.setOnClickListener(new HintClickListener(this,ivPre));
        ivNext.setOnClickListener(new ImageClickListener(this,ivNext));
        // This listener gets both arrows, and they are its only views.
        pager.addOnPageChangeListener(new PageArrowListener(this,ivPre,ivNext));

        btnRepeat=(Button) rootView.findViewById(R.id.btRepeat);
        btnSuccessive =(Button) rootView.findViewById(R.id.btSuccessive);
        btnMyRead=(Button) rootView.findViewById(R.id.btMyread);

        // The button labels are set in code, overriding any text in the layout.
        btnRepeat.setText("重复播放");
        btnSuccessive.setText("连续播放");
        btnMyRead.setText("我来读");

        btnSuccessive.setOnClickListener(new PageAudioClickListener(this));
        btnRepeat.setOnClickListener(new StartEndClickListener(this));
        btnMyRead.setOnClickListener(new RecordClickListener(this));


    }

    /**
     * The active mode's button turns blue and the others yellow; mode 0 leaves all three yellow.
     * Modes 0 and 10 redraw the current page with outlines only, while modes 1 and 4 keep its
     * current image. Any other value changes nothing.
     */
    public static void setPlayMode(trackFragment fragment, int curmode) {
        if (curmode==0) {
            fragment.playMode =0;
            fragment.btnMyRead.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnRepeat.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnSuccessive.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.drawHighlights(0);
        } else if (curmode==1) {
            fragment.playMode =1;
            fragment.btnMyRead.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnRepeat.setBackgroundResource(R.drawable.ic_button_blue);
            fragment.btnSuccessive.setBackgroundResource(R.drawable.ic_button_yellow);

        } else if (curmode==4) {
            fragment.playMode =4;
            fragment.btnMyRead.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnRepeat.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnSuccessive.setBackgroundResource(R.drawable.ic_button_blue);
        } else if (curmode==10) {
            fragment.drawHighlights(0);
            fragment.playMode =10;
            fragment.btnMyRead.setBackgroundResource(R.drawable.ic_button_blue);
            fragment.btnRepeat.setBackgroundResource(R.drawable.ic_button_yellow);
            fragment.btnSuccessive.setBackgroundResource(R.drawable.ic_button_yellow);
        }
    }

    /**
     * Runs only when the shown page has a non-empty file and done is still 0, so it acts at most
     * once per page while the in-memory flag holds. It updates the title icon at once and then
     * sends the request without waiting for its result.
     */
    public static void markPageDone(trackFragment fragment) {
        // Uses the pager's current position, which may differ from dianduPosition after swiping.
        int curPosition = fragment.pager.getCurrentItem();
        StatementArgs pageItem = MainApp.adManager.currentUnit.m_pagelist.get(curPosition);
        String filePath = fragment.pagesDir + "/" + pageItem.fileName;
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length()<=0 || pageItem.done!=0) return;

        pageItem.done=1;
        Drawable drawable = fragment.activity.getDrawable(R.drawable.ic_done_d);
        if (drawable != null) {
            drawable.setBounds(0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16),fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
        }
        fragment.titleView.setCompoundDrawables(drawable, null, null, null);
        fragment.titleView.setCompoundDrawablePadding(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));

        HttpPostTask apiTask = new HttpPostTask(fragment.activity);
        String post_param1=String.valueOf(155);
        String post_param2=String.valueOf(pageItem.id);
        // The request carries funcid, plus the book id and page id that putParams adds under the
        // "bookid" and "pageid" keys.
        HashMap params = RequestParams.newParams("funcid", post_param1);
        RequestParams.putParams(MainApp.adManager.bookId,params,"bookid","pageid",post_param2);
        apiTask.addCommonParams(params);
        apiTask.requestMode = 1;
        apiTask.url ="https://app.example/v3/userdata/ddpagedone";
        apiTask.executeOnExecutor(HttpPostTask.cachedExecutor);
    }

    /**
     * Redraws the current page from its file each time, so any earlier highlight is replaced
     * rather than drawn over. If the file is unusable, decoding fails or areas is null, the view
     * keeps its image.
     */
    public final void drawHighlights(int checkMode) {
        int curPosition = pager.getCurrentItem();
        StatementArgs pageItem=MainApp.adManager.currentUnit.m_pagelist.get(curPosition);
        // Because pageViews and m_pagelist share indices, curPosition selects the view of the page
        // being shown.
        ImageView iv=(ImageView) pageViews.get(curPosition);
        String pagePathLocal=pagesDir + "/" + pageItem.fileName;
        File file=new File(pagePathLocal);
        if (file.exists() && file.isFile() && file.length()>0) {
            Bitmap bitmap0 = BitmapFactory.decodeFile(pagesDir + "/" + pageItem.fileName);
            if (bitmap0!=null && pageItem.areas!=null){
                Bitmap bitmap = Bitmap.createBitmap(bitmap0);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);
                Paint paint0 = new Paint();

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                paint0.setAntiAlias(true);//抗锯齿
                paint0.setStyle(Paint.Style.STROKE);//使用FILL会画出实心矩形
                paint0.setStrokeWidth(3);//线宽
                paint0.setColor(getResources().getColor(R.color.colorPrimary));
                paint0.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_small));
                int leftX,leftY,rightX,rightY;
                for(int k=0;k<pageItem.areas.length;k++){
                    try{
                        Object[] textItem=(Object[]) pageItem.areas[k];
                        leftX = (int) (bitmapWidth * (Double)textItem[3]);
                        rightX = (int) (bitmapWidth * (Double)textItem[4]);
                        leftY = (int) (bitmapHeight * (Double)textItem[5]);
                        rightY = (int) (bitmapHeight * (Double)textItem[6]);
                        // store the computed pixel bounds in the area entry
                        textItem[9]=leftX;textItem[10]=rightX;textItem[11]=leftY;textItem[12]=rightY;
                        RectF rect = new RectF(leftX, leftY, rightX, rightY);  //左上右下
                        canvas.drawRoundRect(rect, 12.0f, 12.0f, paint0);//画矩形
                        // Mode 3 fills an inclusive range in either direction; for example,
                        // rangeStart 5 and rangeEnd 2 fill areas 2, 3, 4 and 5.
                        if (checkMode==3){
                            if ((k>=rangeEnd && k<=rangeStart) || (k>=rangeStart && k<=rangeEnd)) {
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);//抗锯齿
                                paint.setStyle(Paint.Style.FILL);//使用FILL会画出实心矩形
                                paint.setColor(getResources().getColor(R.color.colorPrimary));
                                // MULTIPLY tints the area with the primary color while keeping the
                                // page's printed text visible beneath.
                                PorterDuffXfermode mode1 = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
                                paint.setXfermode(mode1);
                                canvas.drawRoundRect(rect, 12.0f, 12.0f, paint);
                            }
                        } else if ((checkMode==1) || (checkMode==2)) {
                            if (k==rangeEnd) {
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);//抗锯齿
                                paint.setStyle(Paint.Style.FILL);//使用FILL会画出实心矩形
                                paint.setColor(getResources().getColor(R.color.colorPrimary));
                                PorterDuffXfermode mode1 = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
                                paint.setXfermode(mode1);
                                canvas.drawRoundRect(rect, 12.0f, 12.0f, paint);
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Each call sets a freshly decoded bitmap.
                iv.setImageBitmap(bitmap);
            }
        }
    }
}
