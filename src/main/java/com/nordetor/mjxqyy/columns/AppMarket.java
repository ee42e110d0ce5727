/*
 * Shows a list of market apps fetched from a server, each row with a screenshot pager, link
 * buttons and a QR code. onViewCreated shows a waiting popup, sends a request with funcid 34 and
 * binds an empty list to MarketAdapter. onResponse handles funcId 34: it rebuilds apps from the
 * JSON rows and starts a download for each screenshot not yet known in appdir. cpApps and curApps
 * count started and finished downloads, and the popup is closed and the list refreshed once the
 * finished count catches up. getView binds each row, putting the target URI or app id into each
 * button's tag and building a QR code of a signed download URL that can be enlarged in a popup.
 */
package com.nordetor.mjxqyy.columns;

import lib.shared.text.builder.PathBuilder;
import lib.common.core.util.media.BitmapHelper;
import lib.common.core.net.AudioDownloadTask;
import lib.common.core.net.BaseFragment;
import lib.common.core.net.RequestSender;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.utilitis.PagerIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Its fields are shared by onResponse, the download callbacks and the inner adapter classes, all
 * of which reach them through the enclosing instance.
 */
public class AppMarket extends BaseFragment {
    public LayoutInflater inflater;
    public ArrayList<AppInfo> apps;
    public MarketAdapter myAdapter;
    /**
     * Ends in a slash, because screenshot names are appended to it directly both when downloading
     * and when decoding in getView.
     */
    public String appdir;
    /**
     * Starts with the names listed in appdir and grows each time a download starts, so a name
     * already in it is never fetched again while this view lives.
     */
    public ArrayList<String> hasDownloadedImg;
    public int cpApps;//已开始下载的图片数
    public int curApps;//已完成下载的图片数
    /**
     * Taken from the "packagename" argument; it filters rows only when it is longer than three
     * characters, so a null, empty or short value lists every app.
     */
    public String currentAppId;

    /**
     * 应用市场
     */
    public AppMarket() {}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for MarketAdapter.getView, which inflates row layouts with it.
        this.inflater = inflater;
        pageName = "AppMarket";
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    //应用信息
    public static class AppInfo{
        public String appId = "";
        public String title = "";
        public String url = "";
        public String fileName = "";
        public String localPath = "";
        /**
         * File names relative to appdir, split from column 6 on "##"; an empty column still gives
         * a one-element array holding an empty name.
         */
        public String[] images;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.setTitles(MainApp.currentBook.m_BookName, "应用市场");
        Bundle bd = getArguments();
        // With no arguments currentAppId stays null and no filtering is applied.
        if(bd != null){
            currentAppId = bd.getString("packagename", "");
        }
        //等待加载
        waitingPopup = new PopupWindow();
        // Shown before the request goes out; onResponse dismisses it once all image downloads
        // finish, and onDestroyView dismisses it if the view goes first.
        waitingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        waitingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        waitingPopup.setFocusable(true);
        View inflate = View.inflate(getActivity(), R.layout.popwindow_waiting, null);
        waitingPopup.setContentView(inflate);
        waitingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Sent on the shared executor; the funcid value 34 is the same id that onResponse checks
        // for.
        RequestSender cpsender = new RequestSender(activity);
        String s = String.valueOf(34);
        HashMap<String, String> parms = new HashMap<>();
        parms.put("funcid", s);
        cpsender.setParams(parms);
        cpsender.requestMethod = 1;
        cpsender.url = "https://app.market-host.example/v3/Ufiles/marketapp";
        cpsender.executeOnExecutor(RequestSender.executor);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ListView lvApps = (ListView) rootView.findViewById(R.id.lvApps);
        tvTitle.setText("烤鱿鱼应用市场");
        appdir = MainApp.dataPath + "/app/";
        hasDownloadedImg = BitmapHelper.listFileNames(appdir);
        apps = new ArrayList<>();
        // The adapter holds the same list object as apps, so refilling apps in onResponse changes
        // what the list shows after notifyDataSetChanged.
        myAdapter = new MarketAdapter(apps);
        lvApps.setAdapter(myAdapter);
        lvApps.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onResponse(int funcId, String currentTable, JSONArray ary, String delTable, byte[] Nums) {
        // Any other funcId is ignored.
        if(funcId == 34){
            //收到一览，准备列表-------------------------------------
            cpApps = 0;
            // Both counters are reset along with the list, so the completion check only compares
            // downloads started for this response.
            curApps = 0;
            apps.clear();
            apps.trimToSize();
            if(ary != null) {
                for(int i = 0; i < ary.length(); i++) {
                    // Each row is a JSONArray: 0 app id, 1 title, 4 file name, 5 local path, 6
                    // image names and 7 image URLs, with 6 and 7 both "##"-separated and matched
                    // by index.
                    JSONArray ar = ary.optJSONArray(i);
                    String appid = ar.optString(0, "");
                    //若设置了过滤应用ID，则不处理其他应用
                    if((currentAppId != null) && (currentAppId.length() > 3) && (!currentAppId.equals(appid))) {
                        continue;//当前应用不是指定需要的应用
                    }
                    AppInfo ai = new AppInfo();
                    ai.appId = appid;
                    ai.title = ar.optString(1, "");
                    // Used as the browser button's target; it carries the row's app id and a fixed
                    // source value.
                    ai.url = "https://app.market-host.example/v3/Ufiles/wxlink" + "?appid=" + appid + "&source=com.nordetor.mjxqyy";
                    ai.fileName = ar.optString(4, "");
                    ai.localPath = ar.optString(5, "");
                    ai.images = ar.optString(6, "").split("##");
                    String idx = ar.optString(7, "");
                    // A blank column 7 means no downloads for this row; otherwise entry j is the
                    // source URL for images[j].
                    if(idx.trim().length() > 0) {
                        String[] inx = idx.split("##");
                        for(int j = 0; j < inx.length; j++) {
                            // A download starts only if the URL is longer than two characters, the
                            // name is not yet in hasDownloadedImg, and the name resolves inside
                            // appdir; a name like "../x.png" is skipped.
                            if((inx[j].length() > 2) && (!hasDownloadedImg.contains(ai.images[j])) && isInsideAppDir(ai.images[j])) {
                                String u = inx[j];
                                String f = appdir + ai.images[j];
                                AudioDownloadTask downloader = new AudioDownloadTask(new AudioDownloadTask.OnDownloadListener() {
                                    @Override
                                    public void onDownload(boolean succ) {
                                        // Runs whether or not the download succeeded; e.g. with
                                        // three downloads started, the third callback closes the
                                        // popup and rebinds the rows so the new files are decoded.
                                        curApps += 1;
                                        if(curApps >= cpApps) {
                                            //准备下载完毕，关闭等待框
                                            if(waitingPopup != null) {
                                                waitingPopup.dismiss();
                                                waitingPopup = null;
                                            }
                                            myAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Counted before the task starts, and the name is recorded right
                                // after, so a later row reusing the same file name does not start
                                // a second download.
                                cpApps += 1;
                                downloader.executeOnExecutor(RequestSender.executor, u, f);
                                hasDownloadedImg.add(ai.images[j]);
                            }
                        }
                    }
                    apps.add(ai);
                }
            }
            // Covers the case where no download was started: cpApps and curApps are both 0, so the
            // popup closes and the list shows at once.
            if(curApps >= cpApps) {
                //准备下载完毕，关闭等待框
                if(waitingPopup != null) {
                    waitingPopup.dismiss();
                    waitingPopup = null;
                }
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Canonicalizes both paths so "..", "." and symbolic links are resolved before comparing; an
     * IOException counts as outside.
     */
    private boolean isInsideAppDir(String fileName) {
        try {
            File base = new File(appdir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // The trailing separator makes appdir itself and siblings fail: with base "/data/app",
            // the name "../app2/x" becomes "/data/app2/x", which does not start with "/data/app/".
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null also makes later download callbacks skip their dismiss.
        if(waitingPopup != null) {
            waitingPopup.dismiss();
            waitingPopup = null;
        }
    }

    //项点击事件适配器
    public static class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}
    }

    //应用列表适配器
    public class MarketAdapter extends BaseAdapter{
        public final ArrayList<AppInfo> items;

        public MarketAdapter(ArrayList<AppInfo> item) {this.items = item;}

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A view is inflated and its holder filled only when nothing is recycled; the
            // page-change listener is attached once per inflated view and follows that view's
            // indicator.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_marketapp, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(R.id.tvAppTitle);
                holder.imagePager = view.findViewById(R.id.vpAppImg);
                holder.indicator = view.findViewById(R.id.piAppImg);
                holder.imagePager.addOnPageChangeListener(new PageChangeListener(holder.indicator));
                holder.browserButton = view.findViewById(R.id.btBrowser);
                holder.localButton = view.findViewById(R.id.btLocal);
                holder.marketButton = view.findViewById(R.id.btMarket);
                holder.qrCode = view.findViewById(R.id.tvQcode);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            AppInfo info = items.get(position);
            // The pager pages are rebuilt on every bind; decodeFile returns null for a file that
            // is missing or not yet downloaded, so that page stays empty until a later refresh
            // rebinds the row.
            final ArrayList<ImageView> views = new ArrayList<>();
            for(String it : info.images) {
                ImageView iv = new ImageView(activity);
                iv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageBitmap(BitmapFactory.decodeFile(appdir + it));
                views.add(iv);
            }
            holder.imagePager.setAdapter(new ImagePagerAdapter(views));
            holder.imagePager.setCurrentItem(0);
            // The indicator's page count matches the pager's page count, one page per image name.
            holder.indicator.pageCount = info.images.length;
            holder.indicator.spacing = 30;
            holder.indicator.invalidate();
            holder.title.setText(info.title);
            // One listener serves both the local and browser buttons, since each reads its own URI
            // from its tag.
            UriClickListener listener = new UriClickListener();
            holder.localButton.setTag(info.localPath);
            holder.localButton.setOnClickListener(listener);
            holder.marketButton.setTag(info.appId);
            holder.marketButton.setOnClickListener(new MarketLaunchListener());
            holder.browserButton.setTag(info.url);
            holder.browserButton.setOnClickListener(listener);

            holder.qrCode.setText("扫码下载（点击放大）");
            // A random six-character nonce and a Unix time in seconds are signed along with the
            // user, file name and app version for this row.
            String nonce = BitmapHelper.randomString(6);
            HashMap<String, String> signMap = PathBuilder.mapOf("appid", "com.nordetor.mjxqyy");
            signMap.put("userid", String.valueOf(MainApp.currentUser.m_UserID));
            signMap.put("filename", info.fileName);
            signMap.put("nonce", nonce);
            signMap.put("appversion", MainApp.appVersion);
            signMap.put("api", "3");
            signMap.put("time", String.valueOf((int)(System.currentTimeMillis() / 1000)));
            signMap.put("funcid", String.valueOf(97));
            String sign = "";
            try {
                // If signing throws, sign stays empty and the QR code encodes the bare download
                // URL.
                sign = BitmapHelper.signParams(signMap, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_boy);
            // The signature string is appended directly to the download URL, so its own format
            // decides the query layout.
            Bitmap bit = BitmapHelper.createQrCode("https://app.market-host.example/v3/Ufiles/download" + sign, 400, 400, "UTF-8",
                    "H", "1", getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(android.R.color.transparent), logo, 0.2f);
            Drawable drawable = new BitmapDrawable(getResources(), bit);
            // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
            // to the 72dp size first; the same drawable object is then handed to the enlarge
            // listener.
            drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp72), getResources().getDimensionPixelSize(R.dimen.App_size_dp72));
            holder.qrCode.setCompoundDrawables(null, null, null, drawable);
            holder.qrCode.setOnClickListener(new BigImagePopupListener(drawable));

            return view;
        }

        //图片翻页适配器
        public class ImagePagerAdapter extends PagerAdapter {
            /**
             * The page views are created up front by getView; instantiateItem only attaches them
             * and returns the view itself, which is why isViewFromObject compares by identity.
             */
            public final List<ImageView> images;
            public ImagePagerAdapter(ArrayList<ImageView> imgs) {
                images = imgs;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, @Nullable Object object) {
                container.removeView(images.get(position));
            }

            @Override
            public int getCount() {
                return images.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public boolean isViewFromObject(@Nullable View view, @Nullable Object object) {
                return view == object;
            }
        }

        //页切换监听适配器
        public class PageChangeListener implements ViewPager.OnPageChangeListener{
            public final PagerIndicator indicator;
            public PageChangeListener(PagerIndicator i) {
                indicator = i;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, the indicator gets the left page's position and the fraction
                // scrolled, so it can draw between two dots.
                indicator.currentPage = position;
                indicator.pageOffset = positionOffset;
                indicator.invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Once a page settles, the offset is reset to 0 so the indicator points at exactly
                // that page.
                indicator.currentPage = position;
                indicator.pageOffset = 0.0f;
                indicator.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        }

        //按标签中的Uri打开
        public class UriClickListener implements View.OnClickListener {
            public UriClickListener() {}

            @Override
            public void onClick(View view) {
                // The tag holds the target as a string; a missing handler only prints the
                // exception instead of crashing.
                Uri uri = Uri.parse((String)view.getTag());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        //市场应用启动适配器
        public class MarketLaunchListener implements View.OnClickListener {
            public MarketLaunchListener() {}

            @Override
            public void onClick(View v) {
                String id = (String)v.getTag();
                try {
                    // Builds a market "details" link from the app id in the tag; any failure to
                    // open it shows a toast.
                    Uri uri = Uri.parse("market://details?id=" + id);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

        public class ViewHolder {
            public TextView title;
            public ViewPager imagePager;
            public PagerIndicator indicator;
            public Button browserButton;
            public Button localButton;
            public Button marketButton;
            public TextView qrCode;
        }

        /**
         * 二维码放大弹出窗口
         */
        private class BigImagePopupListener implements View.OnClickListener {
            /**
             * The same drawable object as the row's QR code, so any bounds change here also shows
             * in the row.
             */
            private final Drawable drawable;
            BigImagePopupListener(Drawable drawable) {
                this.drawable = drawable;
            }

            @Override
            public void onClick(View v) {
                activity.prepareForPopup();
                PopupWindow popupWindow = new PopupWindow();
                // A square popup 70% of the shorter screen side, e.g. 1080 by 1920 gives 756 by
                // 756.
                int min = (int)(Math.min(MainApp.screenWidth, MainApp.screenHeight) * 0.7);
                popupWindow.setHeight(min);
                popupWindow.setWidth(min);
                popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorWhite)));
                popupWindow.setFocusable(true);
                View inflate = View.inflate(activity, R.layout.popwindow_bigimg, null);
                ImageView iv = (ImageView) inflate.findViewById(R.id.ivBigimg);
                iv.setImageDrawable(drawable);
                popupWindow.setContentView(inflate);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // The ImageView resizes the shared drawable's bounds for the large view, so on
                // dismiss they are put back to the 72dp size the row's compound drawable needs.
                popupWindow.setOnDismissListener(new DismissResetListener());
            }

            private class DismissResetListener implements PopupWindow.OnDismissListener {
                @Override
                public void onDismiss() {
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp72), getResources().getDimensionPixelSize(R.dimen.App_size_dp72));
                }
            }
        }

    }
}
